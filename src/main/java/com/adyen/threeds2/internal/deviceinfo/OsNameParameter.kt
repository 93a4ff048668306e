package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName

/**
 * Creates the [OsName] parameter on demand.
 */
internal val osNameParameter: () -> DeviceParameter = {
    OsName()
}
