/*
 * Formats the moment of each call as a fourteen-digit UTC timestamp and wraps it as a string
 * result.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The current date and time in UTC, as yyyyMMddHHmmss.
 */
internal class DateTime : DeviceParameter() {

    /**
     * A new formatter is built on each call, so no SimpleDateFormat is shared between threads. The
     * US locale keeps the digits ASCII, and 14:05:09 UTC ends in 140509.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(Date())
            .let { DeviceParameterResult.Success.StringValue(it) }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
