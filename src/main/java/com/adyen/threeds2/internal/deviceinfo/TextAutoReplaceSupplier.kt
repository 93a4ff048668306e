/*
 * Produces the TextAutoReplace device parameter on demand from the stored application, matching
 * the shared supplier function type.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoReplace

internal class TextAutoReplaceSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * Every call builds the parameter again rather than reusing an earlier one.
     */
    override fun invoke(): DeviceParameter = TextAutoReplace(application)
}
