/*
 * Defers building the Ydpi display-metrics parameter until the returned function runs.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.Ydpi

/**
 * Nothing is cached between calls.
 */
@Suppress("FunctionName")
internal fun YdpiProvider(application: Application): () -> DeviceParameter = { Ydpi(application) }
