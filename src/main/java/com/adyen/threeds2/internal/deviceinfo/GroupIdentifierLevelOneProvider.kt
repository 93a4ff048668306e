/*
 * Defers creating the GroupIdentifierLevelOne device parameter until the returned factory is
 * invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.GroupIdentifierLevelOne

/**
 * Every invocation builds a fresh instance from the captured application.
 */
@Suppress("FunctionName")
internal fun GroupIdentifierLevelOneProvider(application: Application): () -> DeviceParameter = { GroupIdentifierLevelOne(application) }
