/*
 * Behaves as a no-argument DeviceParameter supplier tied to the Application it was given.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkType

internal class NetworkTypeProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call yields a newly constructed NetworkType; results are not stored here.
     */
    override fun invoke() = NetworkType(application)
}
