package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Device

/**
 * Creates the [Device] parameter on demand.
 */
internal val deviceParameter: () -> DeviceParameter = {
    Device()
}
