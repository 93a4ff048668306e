package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.ScaledDensity

/**
 * Creates the [DeviceParameter] that provides the scaled density of the device display.
 */
internal class ScaledDensityProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Produces a new ScaledDensity for every call, reading from the application captured when this
     * provider was constructed.
     */
    override fun invoke(): DeviceParameter =
        ScaledDensity(
            application = application
        )
}
