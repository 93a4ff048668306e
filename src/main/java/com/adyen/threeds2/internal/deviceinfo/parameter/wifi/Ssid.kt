/*
 * Reports the SSID of the current Wi-Fi connection. The Wi-Fi state permission is checked before
 * the manager from WifiDeviceParameter is read.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The private constructor passes any PermissionChecker, named sdkAppId, to WifiDeviceParameter.
 * The public constructor uses DefaultPermissionChecker.
 */
internal class Ssid private constructor(
    application: Application,
    sdkAppId: PermissionChecker
) : WifiDeviceParameter(application, sdkAppId) {

    constructor(application: Application) : this(
        application,
        DefaultPermissionChecker(application)
    )

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Without permission the result is MISSING_PERMISSION, and the manager is never touched.
        return if (!isWifiStatePermissionGranted()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            // The elvis below applies to the whole outer let. A null from the inner chain
            // therefore falls through to NULL_OR_BLANK, just as a null manager does.
            wifiManager?.let {
                // The SSID is passed through exactly as returned; a null manager, connection info
                // or SSID ends in NULL_OR_BLANK.
                it.getConnectionInfo()?.getSSID()?.let {
                    DeviceParameterResult.Success.StringValue(it);
                }
            } ?: run {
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
