/*
 * Holds the application and, when invoked as a function, returns an IsVoiceCapable device
 * parameter.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsVoiceCapable

internal class IsVoiceCapableSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * Nothing is cached, so repeated calls build the parameter again.
     */
    override fun invoke(): DeviceParameter = IsVoiceCapable(application)
}
