/*
 * Acts as a no-argument function that yields a DeviceParameter built from the held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.HasIccCard

internal class HasIccCardProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Every call constructs a new HasIccCard, so nothing is cached between calls.
     */
    override fun invoke() = HasIccCard(application)
}
