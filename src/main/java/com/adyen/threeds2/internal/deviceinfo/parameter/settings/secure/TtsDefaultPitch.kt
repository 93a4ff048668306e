/*
 * Reports the default text-to-speech pitch from the secure settings table as an integer, where 100
 * stands for normal pitch.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.intResult

internal class TtsDefaultPitch(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    /**
     * Parsed on every call by intResult. An absent setting gives the NULL_OR_BLANK failure rather
     * than any default pitch.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.intResult(android.provider.Settings.Secure.TTS_DEFAULT_PITCH)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
