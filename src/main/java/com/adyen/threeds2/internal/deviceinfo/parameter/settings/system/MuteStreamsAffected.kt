/*
 * Reports which audio streams the mute command affects, as a bit mask read from the system
 * settings table as an integer.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.intResult

internal class MuteStreamsAffected(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    /**
     * The value is read afresh on each call through intResult, whose parsing with
     * toPositiveIntOrNull decides which masks are accepted.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.intResult(android.provider.Settings.System.MUTE_STREAMS_AFFECTED)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
