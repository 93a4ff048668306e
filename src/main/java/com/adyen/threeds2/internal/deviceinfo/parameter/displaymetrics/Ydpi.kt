/*
 * Reports the screen's physical pixels per inch along the Y axis as a float, taken from the base
 * class's display metrics on each call.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class Ydpi(application: Application) : DisplayMetricsDeviceParameter(application) {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.FloatValue(displayMetrics.ydpi)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
