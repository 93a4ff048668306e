/*
 * Reports whether data roaming is allowed, read as a boolean from the global settings table
 * through the injected or default reader.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.booleanResult

internal class DataRoaming(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    /**
     * Nothing is cached. Every request runs a new settings query, so a change made since the last
     * call is picked up.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.booleanResult(android.provider.Settings.Global.DATA_ROAMING)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
