/*
 * Reports whether the device supports hearing aid compatibility, read from the TelephonyManager
 * with no permission check.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Device hearing aid capability information is returned
 */
internal class IsHearingAidCompatibilitySupported(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * Without a telephony manager no value is reported; the result is a NULL_OR_BLANK failure,
     * never a default false.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // The manager is fetched once into a local, so the null check and the read use the same
        // instance.
        val manager = getTelephonyManager()
        return if (manager != null) {
            // A false from the platform is still a Success.
            DeviceParameterResult.Success.BooleanValue(manager.isHearingAidCompatibilitySupported)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
