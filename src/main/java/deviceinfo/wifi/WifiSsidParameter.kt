package deviceinfo.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiSsidParameter private constructor(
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
            getWifiManager()?.let {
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

}
