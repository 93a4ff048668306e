/*
 * Supplies a lazily evaluated factory that builds a TtsDefaultRate parameter from the application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultRate

/**
 * A new instance is built per call.
 */
@Suppress("FunctionName")
internal fun TtsRateParameterProvider(application: Application): () -> DeviceParameter = { TtsDefaultRate(application) }
