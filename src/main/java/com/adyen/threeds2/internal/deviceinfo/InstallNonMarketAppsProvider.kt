/*
 * Supplies a DeviceParameter on demand by wrapping the Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.InstallNonMarketApps

internal class InstallNonMarketAppsProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Returns a fresh InstallNonMarketApps each time it is invoked; no instance is reused.
     */
    override fun invoke() = InstallNonMarketApps(application)
}
