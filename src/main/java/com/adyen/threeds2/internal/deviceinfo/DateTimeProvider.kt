/*
 * Exposes DateTime as a no-argument parameter function; each call constructs a new instance, and
 * nothing is cached.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.DateTime

internal object DateTimeProvider : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return DateTime()
    }
}
