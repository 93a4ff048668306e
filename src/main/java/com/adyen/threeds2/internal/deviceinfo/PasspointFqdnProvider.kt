/*
 * Produces a PasspointFqdn device parameter whenever the function is invoked, using the
 * Application stored when the provider was created.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

internal class PasspointFqdnProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Invoking twice constructs two separate instances, since nothing is held between calls.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = PasspointFqdn(application)
}
