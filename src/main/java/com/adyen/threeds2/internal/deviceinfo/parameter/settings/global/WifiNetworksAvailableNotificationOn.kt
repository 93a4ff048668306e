/*
 * Reports whether the user is notified when open Wi-Fi networks are available, read from the
 * global table and turned into a boolean result.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.booleanResult

/**
 * Callers may pass any Settings, and by default each instance creates a GlobalSettings over the
 * given application.
 */
internal class WifiNetworksAvailableNotificationOn(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.booleanResult(android.provider.Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
