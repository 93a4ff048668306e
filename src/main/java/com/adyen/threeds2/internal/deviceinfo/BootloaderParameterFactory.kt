/*
 * A stateless singleton function returning a Bootloader device parameter; each invocation
 * constructs a new instance without any Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Bootloader

internal object BootloaderParameterFactory : () -> DeviceParameter {

    override fun invoke(): DeviceParameter = Bootloader()
}
