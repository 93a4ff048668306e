package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SubscriptionId

/**
 * Creates the [SubscriptionId] parameter on demand for the given [application].
 */
internal fun subscriptionIdParameter(application: Application): () -> DeviceParameter = {
    SubscriptionId(application)
}
