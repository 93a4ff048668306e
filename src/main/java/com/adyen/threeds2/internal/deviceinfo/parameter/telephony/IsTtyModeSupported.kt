/*
 * Reports whether TTY mode is supported, read from the TelephonyManager without a permission
 * check.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK

internal class IsTtyModeSupported(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * The DEPRECATION suppression covers the isTtyModeSupported read. Only a missing manager leads
     * to NULL_OR_BLANK, and false is still a Success.
     */
    @Suppress("DEPRECATION")
    override fun getDeviceParameterResult(): DeviceParameterResult =
        getTelephonyManager()?.let { DeviceParameterResult.Success.BooleanValue(it.isTtyModeSupported) }
            ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
