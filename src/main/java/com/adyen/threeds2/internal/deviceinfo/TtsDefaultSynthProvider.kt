/*
 * Returns a deferred factory for the TtsDefaultSynth parameter, bound to the application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultSynth

/**
 * Each call creates a new instance.
 */
@Suppress("FunctionName")
internal fun TtsDefaultSynthProvider(application: Application): () -> DeviceParameter = { TtsDefaultSynth(application) }
