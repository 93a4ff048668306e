/*
 * Reports a Wi-Fi string value taken from a WifiValueProvider as a DeviceParameterResult. The
 * check order is fixed: first the API level, then the permission, and only then is the provider
 * queried. The public constructor wires in the default provider and the getSDKAppID value for the
 * superclass.
 */
package deviceinfo.wifi

import android.app.Application
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class ProvidedWifiValueParameter private constructor(
    application: Application,
    sdkAppId: com.adyen.threeds2.internal.deviceinfo.parameter.getDeviceData,
    valueProvider: WifiValueProvider
) : WifiParameter(application, sdkAppId) {

    /**
     * The provider is read only inside getDeviceData, and only after both the API-level check and
     * the permission check have passed.
     */
    private val timeout: WifiValueProvider = valueProvider

    /**
     * The public entry point builds the private constructor's arguments from the same Application
     * instance.
     */
    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID(application),
        DefaultWifiValueProvider(application)
    )

    public override fun getDeviceData(): DeviceParameterResult {
        // Not supported below API 29.
        return if (Build.VERSION.SDK_INT < 29) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {
            // This return leaves the whole function from inside the if-expression, so the provider
            // is never called without permission.
            if (!hasPermission()) {
                return DeviceParameterResult.Failure(
                    DeviceParameterResult.Failure.Reason.MISSING_PERMISSION
                )
            }
            val wifiSsid = timeout.getValue()
            // Only a null value maps to NULL_OR_BLANK; any non-null string is wrapped as a success
            // unchanged.
            if (wifiSsid != null) DeviceParameterResult.Success.StringValue(wifiSsid) else DeviceParameterResult.Failure(
                DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
            )
        }
    }
}
