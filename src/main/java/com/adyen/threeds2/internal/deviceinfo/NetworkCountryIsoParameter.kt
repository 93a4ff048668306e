package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkCountryIso

/**
 * Creates the [NetworkCountryIso] parameter on demand for the given [application].
 */
internal fun networkCountryIsoParameter(application: Application): () -> DeviceParameter = {
    NetworkCountryIso(application)
}
