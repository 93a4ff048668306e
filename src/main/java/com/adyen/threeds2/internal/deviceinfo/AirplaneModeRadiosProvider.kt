/*
 * Supplies one device parameter on demand, as a no-argument function that keeps the Application
 * passed in at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AirplaneModeRadios
import kotlin.jvm.internal.Lambda

internal class AirplaneModeRadiosProvider(private val application: Application) : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    /**
     * Each call builds a new AirplaneModeRadios, so no result is cached.
     */
    override fun invoke(): DeviceParameter = AirplaneModeRadios(application)
}
