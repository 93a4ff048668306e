/*
 * Keeps the Application and, when invoked as a no-argument function, constructs a new
 * SimCarrierIdName parameter from it on every call.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

internal class SimCarrierIdNameProvider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return SimCarrierIdName(application)
    }
}
