/*
 * Supplies one device parameter on demand, as a no-argument function that keeps the Application
 * passed in at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ManufacturerCode
import kotlin.jvm.internal.Lambda

internal class ManufacturerCodeProvider(private val application: Application) : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    /**
     * Each call creates a new ManufacturerCode, so no result is reused.
     */
    override fun invoke(): DeviceParameter = ManufacturerCode(application)
}
