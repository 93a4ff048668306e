package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsScanAlwaysAvailable

/**
 * Creates the [IsScanAlwaysAvailable] parameter on demand for the given [application].
 */
internal fun isScanAlwaysAvailableParameter(application: Application): () -> DeviceParameter = {
    IsScanAlwaysAvailable(application)
}
