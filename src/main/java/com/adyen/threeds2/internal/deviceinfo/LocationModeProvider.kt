/*
 * Holds the Application so a LocationMode parameter can be built on demand, as a new instance on
 * each invocation of this no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.LocationMode

internal class LocationModeProvider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return LocationMode(application)
    }
}
