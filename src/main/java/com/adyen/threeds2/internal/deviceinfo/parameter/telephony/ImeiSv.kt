/*
 * Reports the device software version from the TelephonyManager. The read happens only when the
 * app holds READ_PHONE_STATE or has carrier privileges.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.annotation.SuppressLint
import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.MISSING_PERMISSION
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK

/**
 * The software version number of the device (IMEI/SV).
 */
internal class ImeiSv(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * The MissingPermission lint suppression relies on the guard below: the read is reached only
     * once the permission or carrier privileges hold.
     */
    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (!isReadPhoneStatePermissionGranted() && !appHasCarrierPrivileges()) {
            // Both checks must fail to land here; either one alone lets the read go ahead.
            DeviceParameterResult.Failure(MISSING_PERMISSION)
        } else {
            // A null manager and a null version string both map to NULL_OR_BLANK.
            getTelephonyManager()?.deviceSoftwareVersion?.let { DeviceParameterResult.Success.StringValue(it) }
                ?: DeviceParameterResult.Failure(NULL_OR_BLANK)
        }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
