/*
 * Reports the secure setting that lists enabled accessibility services, returned as its raw stored
 * text through a SecureSettings reader by default.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.stringResult

internal class EnabledAccessibilityServices(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    /**
     * The colon-separated component list stays one string. Only a null read fails, so an empty
     * stored value is still a success.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.stringResult(android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
