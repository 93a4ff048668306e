/*
 * Acts as a no-argument factory that builds a new NotificationSound parameter from the stored
 * application on every invocation.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.NotificationSound

internal class NotificationSoundProvider(private val application: Application) :
    () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return NotificationSound(application)
    }
}
