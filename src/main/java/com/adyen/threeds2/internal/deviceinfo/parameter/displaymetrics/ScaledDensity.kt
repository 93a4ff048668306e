/*
 * Reports the display's font scaling factor, which is the density multiplied by the user's font
 * scale, taken from the metrics the base class holds.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class ScaledDensity(application: Application) : DisplayMetricsDeviceParameter(application) {

    /**
     * The field is deprecated on newer API levels, which is why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.FloatValue(displayMetrics.scaledDensity)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
