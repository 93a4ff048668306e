/*
 * Reports the device's 32-bit ABIs as a list copied from the platform array. A device with no
 * 32-bit support gives an empty list, which is still a Success.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class Supported32BitAbis : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.StringsListValue(Build.SUPPORTED_32_BIT_ABIS.toList())

    companion object {
        // Loads the native library when the class is first initialized.
        init {
            System.loadLibrary("aa867d")
        }

        @JvmStatic
        external fun targetIndex(state: Any?): Int

        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
