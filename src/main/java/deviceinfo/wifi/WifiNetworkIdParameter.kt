/*
 * Reports the network id of the current Wi-Fi connection as an integer result. It builds on
 * WifiDeviceParameter, whose PermissionChecker gates access. Without the Wi-Fi state permission it
 * returns MISSING_PERMISSION; otherwise it reads WifiInfo from the inherited wifiManager.
 */
package deviceinfo.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.WifiDeviceParameter

internal class WifiNetworkIdParameter private constructor(
    application: Application,
    sdkAppId: com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
) : WifiDeviceParameter(application, sdkAppId) {

    /**
     * The public constructor supplies a DefaultPermissionChecker built from the same Application.
     */
    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker(application)
    )

    public override fun getDeviceParameterResult(): DeviceParameterResult {
        return if (!isWifiStatePermissionGranted()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        } else {
            // Only a null manager or null connection info reaches NULL_OR_BLANK. Any returned
            // network id, including a negative one, becomes an IntValue success.
            wifiManager?.let {
                it.getConnectionInfo()?.let { wifiInfo ->
                    DeviceParameterResult.Success.IntValue(wifiInfo.getNetworkId());
                }
            } ?: run {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }

}
