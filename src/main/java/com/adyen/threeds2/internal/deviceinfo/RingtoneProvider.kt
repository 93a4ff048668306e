/*
 * Holds the Application and builds a Ringtone device parameter from it each time this function
 * object is called.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Ringtone

internal class RingtoneProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * The result is not stored, so every call does the construction again.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = Ringtone(application)
}
