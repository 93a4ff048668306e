package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.BondedDevicesMac

/**
 * Creates the [DeviceParameter] that provides the MAC addresses of the bonded Bluetooth devices.
 */
internal class BondedDevicesMacProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * A new BondedDevicesMac is created on each call, always from the same stored application.
     */
    override fun invoke(): DeviceParameter =
        BondedDevicesMac(application = application)
}
