/*
 * Singleton no-argument function that constructs a new SocManufacturer parameter per call; unlike
 * the Application-holding providers, it takes no constructor argument.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.SocManufacturer

internal object SocManufacturerProvider : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return SocManufacturer()
    }
}
