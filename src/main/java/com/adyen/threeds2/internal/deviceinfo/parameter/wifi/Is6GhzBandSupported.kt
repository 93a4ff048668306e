/*
 * Reports 6 GHz band support by asking a WifiFeatureSupport instead of reading the platform
 * directly. It loads a native library when its companion is initialized.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Whether the device supports the 6 GHz band, known from Android 11 on.
 */
internal class Is6GhzBandSupported(
    application: Application,
    private val featureSupport: WifiFeatureSupport = SixGhzBandWifiFeatureSupport(application)
) : DeviceParameter() {

    /**
     * Below API 30 (R) the result is UNSUPPORTED_OR_DEPRECATED without consulting featureSupport.
     * From R on, a null answer becomes NULL_OR_BLANK.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {
            // featureSupport defaults to SixGhzBandWifiFeatureSupport. True and false are both a
            // Success.
            featureSupport.isSupported()?.let { DeviceParameterResult.Success.BooleanValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        /**
         * Loads the native library once, when the companion is first initialized, before mapChar
         * can be called.
         */
        init {
            System.loadLibrary("aa867d")
        }

        @JvmStatic
        external fun mapChar(value: Char): Char

        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
