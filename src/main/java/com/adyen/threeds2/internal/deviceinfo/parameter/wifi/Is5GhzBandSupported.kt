/*
 * Reports whether the Wi-Fi hardware supports the 5 GHz band. The Wi-Fi state permission is
 * checked before the manager is read.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The permission checker defaults to DefaultPermissionChecker, and any other checker can be passed
 * to WifiDeviceParameter instead.
 */
internal class Is5GhzBandSupported(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : WifiDeviceParameter(application, permissionChecker) {

    /**
     * Permission is checked first, so MISSING_PERMISSION wins even when no manager exists. After
     * that check, only a null manager gives NULL_OR_BLANK.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (!isWifiStatePermissionGranted()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            wifiManager?.let { DeviceParameterResult.Success.BooleanValue(it.is5GHzBandSupported) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
