/*
 * Defers creating the DataRoaming device parameter until the returned factory is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DataRoaming

/**
 * Every invocation builds a fresh instance.
 */
@Suppress("FunctionName")
internal fun DataRoamingProvider(application: Application): () -> DeviceParameter = { DataRoaming(application) }
