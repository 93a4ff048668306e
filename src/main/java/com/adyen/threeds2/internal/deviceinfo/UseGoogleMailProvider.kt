/*
 * Exposes construction of a UseGoogleMail device parameter as a no-argument function bound to the
 * Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UseGoogleMail

internal class UseGoogleMailProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Forwards to create, so each call returns a distinct new instance.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = UseGoogleMail(application)
}
