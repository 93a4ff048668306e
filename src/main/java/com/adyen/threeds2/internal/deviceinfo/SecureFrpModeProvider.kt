package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SecureFrpMode

/**
 * Creates the [DeviceParameter] that provides the secure FRP mode setting.
 */
internal class SecureFrpModeProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * No caching happens here: every invocation constructs a fresh SecureFrpMode from the stored
     * application.
     */
    override fun invoke(): DeviceParameter =
        SecureFrpMode(application = application)
}
