package deviceinfo.wifi

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiScanAlwaysAvailableParameter private constructor(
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
            // A null manager is the only path to NULL_OR_BLANK; a false scan-availability flag is
            // still returned as a Success.
            getWifiManager()?.let {
                DeviceParameterResult.Success.BooleanValue(
                    it.isScanAlwaysAvailable()
                );
            } ?: run {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }

}
