package atd.w

import android.app.Application
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Information about the SIM-specific carrier ID of an network operator, service provider,
 * or an MVNO is retrieved.
 */
class CarrierIdParameter(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        // The SIM-specific carrier ID needs API level 29, so older releases report
        // UNSUPPORTED_OR_DEPRECATED before the telephony manager is looked up.
        return if (Build.VERSION.SDK_INT < 29) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {
            val manager = getTelephonyManager()
            if (manager != null) {
                // The raw integer is passed through unchanged, including any value the platform
                // uses for an unknown carrier.
                DeviceParameterResult.Success.IntValue(manager.simSpecificCarrierId)
            } else {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }
}
