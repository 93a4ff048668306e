/*
 * Delays creating the HapticFeedbackEnabled device parameter until invoked, and keeps the
 * application needed to build it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.HapticFeedbackEnabled

internal class HapticFeedbackEnabledSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call returns a parameter newly built from the same application.
     */
    override fun invoke(): DeviceParameter = HapticFeedbackEnabled(application)
}
