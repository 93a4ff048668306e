package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis

/**
 * Creates the [Supported32BitAbis] parameter on demand.
 */
internal val supported32BitAbisParameter: () -> DeviceParameter = {
    Supported32BitAbis()
}
