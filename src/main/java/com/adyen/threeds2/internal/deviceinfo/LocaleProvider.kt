/*
 * Callable with no arguments; each invocation produces a DeviceParameter from the stored
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Locale

internal class LocaleProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * A new Locale is created per call, passing the same Application every time.
     */
    override fun invoke() = Locale(application)
}
