package atd.w

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.TelephonyDeviceParameter

/**
 * Information of whether the device is currently on a device that supports sms is returned
 */
class SmsCapableParameter(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * A missing telephony manager, as on devices without telephony, is reported as a NULL_OR_BLANK
     * failure rather than as false.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val manager = getTelephonyManager()
        return if (manager != null) {
            DeviceParameterResult.Success.BooleanValue(manager.isSmsCapable)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }
}
