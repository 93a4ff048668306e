/*
 * A single shared object serving as a no-argument DeviceParameter supplier that needs no
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Serial

internal object SerialProvider : () -> DeviceParameter {

    /**
     * Constructs a new Serial on every call even though the provider itself is a singleton.
     */
    override fun invoke() = Serial()
}
