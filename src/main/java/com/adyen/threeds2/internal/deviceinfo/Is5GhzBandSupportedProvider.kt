package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is5GhzBandSupported

/**
 * Creates the [DeviceParameter] that provides the information on whether the device supports the 5GHz Wi-Fi
 * frequency band.
 */
internal class Is5GhzBandSupportedProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Every invocation constructs a distinct Is5GhzBandSupported; this provider holds no state
     * besides the application reference.
     */
    override fun invoke(): DeviceParameter =
        Is5GhzBandSupported(application = application)
}
