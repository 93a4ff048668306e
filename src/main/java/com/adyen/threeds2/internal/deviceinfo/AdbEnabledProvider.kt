/*
 * Puts the building of an AdbEnabled device parameter behind a no-argument function, tied to the
 * Application passed to the constructor.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AdbEnabled

internal class AdbEnabledProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Each call builds a fresh instance, so nothing is cached between invocations.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = AdbEnabled(application)
}
