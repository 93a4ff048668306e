package deviceinfo.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiEnhancedPowerReportingParameter private constructor(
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
            // Only a null manager yields NULL_OR_BLANK; otherwise the support flag is always a
            // Success, false included.
            getWifiManager()?.let {
                DeviceParameterResult.Success.BooleanValue(it.isEnhancedPowerReportingSupported());
            } ?: run {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }

}
