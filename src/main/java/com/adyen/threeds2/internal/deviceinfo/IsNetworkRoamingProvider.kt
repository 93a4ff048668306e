/*
 * Supplies an IsNetworkRoaming device parameter on demand, built from the Application held since
 * construction, through the function type it implements.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsNetworkRoaming

internal class IsNetworkRoamingProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * No instance is kept; every call constructs another one.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = IsNetworkRoaming(application)
}
