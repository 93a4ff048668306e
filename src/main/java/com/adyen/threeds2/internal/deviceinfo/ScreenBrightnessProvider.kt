/*
 * Acts as a no-argument factory that builds a new ScreenBrightness parameter from the stored
 * application on every invocation.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightness

internal class ScreenBrightnessProvider(private val application: Application) :
    () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return ScreenBrightness(application)
    }
}
