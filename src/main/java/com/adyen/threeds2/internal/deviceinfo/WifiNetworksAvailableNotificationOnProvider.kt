package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.WifiNetworksAvailableNotificationOn

/**
 * Creates the [DeviceParameter] that provides the information on whether notifications about available Wi-Fi
 * networks are turned on.
 */
internal class WifiNetworksAvailableNotificationOnProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Implementing the function type lets this provider be passed wherever a parameter factory is
     * expected; every call returns a new object.
     */
    override fun invoke(): DeviceParameter =
        WifiNetworksAvailableNotificationOn(application = application)
}
