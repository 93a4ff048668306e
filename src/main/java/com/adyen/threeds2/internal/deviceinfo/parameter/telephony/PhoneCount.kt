/*
 * Reports how many modems the device has, choosing the platform property by API level. Only counts
 * from 0 to 5 are accepted as a Success.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * Number of modems of the device is returned. In some devices, there may be multiple modems,
 * such as when a device has multiple sim card slots.
 */
internal class PhoneCount private constructor(
    application: Application,
    to: PermissionChecker
) : TelephonyDeviceParameter(application, to) {
    /**
     * The public constructor supplies a DefaultPermissionChecker for the base class. No permission
     * is checked in this class itself.
     */
    constructor(application: Application) : this(
        application,
        to = DefaultPermissionChecker(application)
    )

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // API level 30 and above use activeModemCount; older releases fall back to phoneCount, so
        // both paths give the same kind of count.
        val modemCount = if (Build.VERSION.SDK_INT >= 30) {
            // A null manager makes modemCount null on either branch, and the range check below
            // then turns that into a failure.
            getTelephonyManager()?.activeModemCount
        } else {
            getTelephonyManager()?.phoneCount
        }
        // Only counts from 0 to 5 are reported
        return if (modemCount != null && modemCount in 0..5) {
            // For example, a count of 2 is reported as IntValue(2).
            DeviceParameterResult.Success.IntValue(modemCount)
        } else {
            // Reached for a null count or one outside 0..5, such as -1 or 6.
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
