package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsHearingAidCompatibilitySupported

/**
 * Creates the [DeviceParameter] that provides the information on whether the hearing aid compatibility feature is
 * supported.
 */
internal class IsHearingAidCompatibilitySupportedProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call builds a new parameter instance bound to the held application, so callers that
     * invoke this provider twice get two separate objects.
     */
    override fun invoke(): DeviceParameter =
        IsHearingAidCompatibilitySupported(application = application)
}
