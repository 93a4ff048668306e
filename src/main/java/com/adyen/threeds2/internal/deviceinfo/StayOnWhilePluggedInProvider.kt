package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.StayOnWhilePluggedIn

/**
 * Creates the [DeviceParameter] that provides the global setting controlling whether the device stays on while
 * plugged in.
 */
internal class StayOnWhilePluggedInProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Creation is deferred until invoke, so building the provider itself touches no settings; each
     * call yields a new instance.
     */
    override fun invoke(): DeviceParameter =
        StayOnWhilePluggedIn(application = application)
}
