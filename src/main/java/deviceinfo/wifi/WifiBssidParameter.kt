/*
 * Reads the BSSID of the current Wi-Fi connection through the WifiManager that WifiParameter
 * supplies. It returns MISSING_PERMISSION when hasPermission fails, and otherwise returns either
 * the BSSID string or NULL_OR_BLANK.
 */
package deviceinfo.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiBssidParameter private constructor(
    application: Application,
    sdkAppId: com.adyen.threeds2.internal.deviceinfo.parameter.getDeviceData
) : WifiParameter(application, sdkAppId) {

    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID(application)
    )

    public override fun getDeviceData(): DeviceParameterResult {
        return if (!hasPermission()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            // A null manager, null connection info or null BSSID each makes this chain yield null,
            // which the elvis below turns into NULL_OR_BLANK.
            getWifiManager()?.let {
                it.getConnectionInfo()?.getBSSID()?.let {
                    DeviceParameterResult.Success.StringValue(it);
                }
            } ?: run {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }

}
