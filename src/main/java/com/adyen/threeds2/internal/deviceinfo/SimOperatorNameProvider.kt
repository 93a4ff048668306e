/*
 * Supplies one device parameter on demand, as a no-argument function holding the Application given
 * when it is constructed.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimOperatorName
import kotlin.jvm.internal.Lambda

internal class SimOperatorNameProvider(private val application: Application) : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    /**
     * Every invocation builds a fresh SimOperatorName, so nothing is cached.
     */
    override fun invoke(): DeviceParameter = SimOperatorName(application)
}
