/*
 * Provides a DeviceParameter lazily through invoke, using the Application passed in at
 * construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UsbMassStorageEnabled

internal class UsbMassStorageEnabledProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Every invocation creates a new UsbMassStorageEnabled from the same stored Application.
     */
    override fun invoke() = UsbMassStorageEnabled(application)
}
