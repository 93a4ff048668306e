/*
 * Keeps the application and, each time it is invoked, returns a TtsDefaultPitch device parameter
 * built from it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultPitch

internal class TtsDefaultPitchSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * Nothing is stored between calls, so the parameter is rebuilt on every call.
     */
    override fun invoke(): DeviceParameter = TtsDefaultPitch(application)
}
