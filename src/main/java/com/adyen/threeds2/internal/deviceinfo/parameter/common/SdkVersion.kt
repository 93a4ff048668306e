/*
 * Wraps a single compile-time constant in a success result and reads nothing on the device, so the
 * result never changes between calls.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports a fixed value. That value is hidden data, blank in this tree, so it reads as null or blank.
 */
internal class SdkVersion : DeviceParameter() {

    /**
     * Success is returned unconditionally, because there is no failure path here.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.StringValue(VALUE)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""

        private const val VALUE = ""
    }
}
