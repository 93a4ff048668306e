package atd.w

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Device hearing aid capability information is returned
 */
class HearingAidCompatibilityParameter(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * Without a telephony manager no value is reported; the result is a NULL_OR_BLANK failure,
     * never a default false.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val manager = getTelephonyManager()
        return if (manager != null) {
            DeviceParameterResult.Success.BooleanValue(manager.isHearingAidCompatibilitySupported)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }
}
