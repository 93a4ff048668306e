/*
 * Holds the application so an AnimatorDurationScale device parameter can be produced later, on
 * demand, through a plain no-argument function type.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AnimatorDurationScale

internal class AnimatorDurationScaleSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * Nothing is cached here, so each call builds the parameter again from the held application.
     */
    override fun invoke(): DeviceParameter = AnimatorDurationScale(application)
}
