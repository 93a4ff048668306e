/*
 * Lets callers get an Is6GhzBandSupported device parameter by invoking this object as a plain
 * function, with no arguments at call time.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

internal class Is6GhzBandSupportedProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Delegates to create, so each invocation yields a new object.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = Is6GhzBandSupported(application)
}
