/*
 * Supplies a Display device parameter on demand through one shared no-argument function object.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Display
import kotlin.jvm.internal.Lambda

internal object DisplayProvider : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    /**
     * Needs no Application, and each call returns a new Display.
     */
    override fun invoke(): DeviceParameter = Display()
}
