/*
 * A zero-argument function that builds an ApplyRampingRinger device parameter from the Application
 * it was given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.ApplyRampingRinger

internal class ApplyRampingRingerParameterFactory(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call constructs a new parameter; nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter = ApplyRampingRinger(application)
}
