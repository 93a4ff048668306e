/*
 * Wraps IsEnabled construction in a lambda, building it only on invocation.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.IsEnabled

/**
 * Each call yields a new object.
 */
@Suppress("FunctionName")
internal fun IsEnabledProvider(application: Application): () -> DeviceParameter = { IsEnabled(application) }
