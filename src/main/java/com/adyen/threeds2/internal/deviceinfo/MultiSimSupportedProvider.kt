/*
 * Works as a parameterless function returning a DeviceParameter derived from the held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MultiSimSupported

internal class MultiSimSupportedProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Builds a separate MultiSimSupported on each invocation rather than keeping one.
     */
    override fun invoke() = MultiSimSupported(application)
}
