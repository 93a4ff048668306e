/*
 * Supplies a DefaultInputMethod device parameter on demand, so it is only built when the provider
 * is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.DefaultInputMethod

internal class DefaultInputMethodProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Each call returns a freshly constructed DefaultInputMethod, and no instance is reused.
     */
    override fun invoke(): DeviceParameter = DefaultInputMethod(application)
}
