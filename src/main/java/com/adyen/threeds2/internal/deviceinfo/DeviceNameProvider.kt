/*
 * Supplies a DeviceName device parameter on demand through a no-argument function type.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.DeviceName

internal class DeviceNameProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Constructs a new DeviceName from the held application on each invocation.
     */
    override fun invoke(): DeviceParameter = DeviceName(application)
}
