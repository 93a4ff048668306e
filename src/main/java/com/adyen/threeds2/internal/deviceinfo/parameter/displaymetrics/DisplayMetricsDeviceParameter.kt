/*
 * Base class for parameters read from the application's DisplayMetrics. The metrics are fetched
 * once, at construction, so subclasses see the values from that moment.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import android.util.DisplayMetrics

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

abstract class DisplayMetricsDeviceParameter(application: Application) : DeviceParameter() {
    val displayMetrics: DisplayMetrics = application.resources.displayMetrics
}
