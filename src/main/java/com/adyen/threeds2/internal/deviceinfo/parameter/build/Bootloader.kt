/*
 * Reports the Build.BOOTLOADER constant as a string parameter with no permission or version check,
 * so every call returns Success with the value the build carries.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class Bootloader : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.StringValue(Build.BOOTLOADER)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
