/*
 * Reports whether Wi-Fi enhanced power reporting is supported. The Wi-Fi state permission is
 * checked before the manager from WifiDeviceParameter is read.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The private constructor passes any PermissionChecker, named sdkAppId, on to WifiDeviceParameter.
 * Outside callers can only use the public one, which supplies DefaultPermissionChecker.
 */
internal class IsEnhancedPowerReportingSupported private constructor(
    application: Application,
    sdkAppId: PermissionChecker
) : WifiDeviceParameter(application, sdkAppId) {

    constructor(application: Application) : this(
        application,
        DefaultPermissionChecker(application)
    )

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // The permission check comes before any manager access. Without permission,
        // MISSING_PERMISSION is returned whether or not a manager exists.
        return if (!isWifiStatePermissionGranted()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            // Only a null manager yields NULL_OR_BLANK; otherwise the support flag is always a
            // Success, false included.
            wifiManager?.let {
                DeviceParameterResult.Success.BooleanValue(it.isEnhancedPowerReportingSupported());
            } ?: run {
                // Reached only when the manager is null, since the let block always yields a
                // Success otherwise.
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
