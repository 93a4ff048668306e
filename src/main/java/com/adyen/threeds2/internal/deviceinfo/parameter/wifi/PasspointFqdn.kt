/*
 * Reports the fully qualified domain name of the connected Passpoint network. It applies an API
 * level check, then a Wi-Fi state permission check, then a chain of nullable reads. A native
 * library is loaded when its companion is initialized.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The fully qualified domain name of the Passpoint network in use, from Android 10 on.
 */
internal class PasspointFqdn(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : WifiDeviceParameter(application, permissionChecker) {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // The API check comes before the permission check. On API 28, for example, the result is
        // UNSUPPORTED_OR_DEPRECATED even without permission, because Q is 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        // Only reached from Q on.
        if (!isWifiStatePermissionGranted()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
        // The DEPRECATION suppression covers connectionInfo. A null manager, null connection info
        // or null FQDN each end in NULL_OR_BLANK.
        @Suppress("DEPRECATION")
        return wifiManager?.connectionInfo?.passpointFqdn?.let { DeviceParameterResult.Success.StringValue(it) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        /**
         * Loads the native library once, on first companion initialization, before shiftedIndex
         * can be called.
         */
        init {
            System.loadLibrary("aa867d")
        }

        @JvmStatic
        external fun shiftedIndex(
            p0: Any?, p1: Any?, p2: Char, p3: Char, p4: Any?, p5: Any?, p6: Char, p7: Char, p8: Any?, p9: Char, p10: Any?
        ): Int

        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
