/*
 * Reports a Wi-Fi device parameter as always unavailable: every getDeviceData call returns a
 * Failure with reason UNSUPPORTED_OR_DEPRECATED, without checking permission or platform.
 */
package deviceinfo.wifi

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber

internal class UnsupportedWifiParameter : getSDKReferenceNumber() {
    override fun getDeviceData(): DeviceParameterResult {
        return createFailure()
    }

    companion object {
        /**
         * A new Failure object is built on each call rather than shared.
         */
        private fun createFailure(): DeviceParameterResult.Failure {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
    }
}
