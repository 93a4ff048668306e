/*
 * Reports whether Wi-Fi scanning stays available while Wi-Fi is off. The Wi-Fi state permission is
 * checked before the manager from WifiDeviceParameter is read.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The private constructor hands any PermissionChecker, named sdkAppId, to WifiDeviceParameter. The
 * public constructor fixes it to DefaultPermissionChecker.
 */
internal class IsScanAlwaysAvailable private constructor(
    application: Application,
    sdkAppId: PermissionChecker
) : WifiDeviceParameter(application, sdkAppId) {

    constructor(application: Application) : this(
        application,
        DefaultPermissionChecker(application)
    )

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Permission comes first, so MISSING_PERMISSION is returned even when no manager exists.
        return if (!isWifiStatePermissionGranted()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            // A null manager is the only path to NULL_OR_BLANK; a false scan-availability flag is
            // still returned as a Success.
            wifiManager?.let {
                DeviceParameterResult.Success.BooleanValue(
                    it.isScanAlwaysAvailable()
                );
            } ?: run {
                // The let block never yields null, so this runs only for a missing manager.
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
