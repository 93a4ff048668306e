/*
 * Reports Build.SOC_MANUFACTURER, a field that exists only from Android 12 (API 31) on. Older
 * devices get UNSUPPORTED_OR_DEPRECATED, and the version check keeps the field from being read
 * where it is absent.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED

internal class SocManufacturer : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DeviceParameterResult.Success.StringValue(Build.SOC_MANUFACTURER)
        } else {
            DeviceParameterResult.Failure(UNSUPPORTED_OR_DEPRECATED)
        }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
