/*
 * Reports the SIM-specific carrier name as a string, or a failure when the API level is below 28
 * or no name is available.
 */
package atd.w

import android.app.Application
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * SIM-specific carrier name.
 */
class SimCarrierIdNameParameter(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        return if (Build.VERSION.SDK_INT < 28) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {
            // A missing manager or name both give null, so NULL_OR_BLANK; an empty name still
            // succeeds.
            val carrierIdName = getTelephonyManager()?.simCarrierIdName?.toString()
            if (carrierIdName != null) {
                DeviceParameterResult.Success.StringValue(carrierIdName)
            } else {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }
    }
}
