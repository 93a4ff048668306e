package atd.w

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * ISO country code equivalent of the SIM provider's country code is retrieved.
 */
class SimCountryIsoParameter(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        // Only two-letter codes are reported
        val simCountryIso = getTelephonyManager()?.simCountryIso?.takeIf { it.length == 2 }
        return if (simCountryIso != null) {
            DeviceParameterResult.Success.StringValue(simCountryIso)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }
}
