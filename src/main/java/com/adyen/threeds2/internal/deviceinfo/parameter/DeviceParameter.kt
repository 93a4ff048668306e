/*
 * Subclasses supply a raw reading through getDeviceParameterResult, and get() is the public entry
 * that normalises it: blank string values, and lists whose entries are all blank, become
 * NULL_OR_BLANK failures.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED

abstract class DeviceParameter {

    fun get(): DeviceParameterResult {
        return try {
            // Only the two string success kinds are checked; failures and any other result kind
            // are returned exactly as produced.
            when (val result = getDeviceParameterResult()) {
                is DeviceParameterResult.Success.StringValue -> result.value.getResult()
                is DeviceParameterResult.Success.StringsListValue -> result.value.getResult()
                else -> result
            }
        } catch (throwable: Throwable) {
            // Any failure while reading the parameter is reported as unsupported
            DeviceParameterResult.Failure(UNSUPPORTED_OR_DEPRECATED)
        }
    }

    protected abstract fun getDeviceParameterResult(): DeviceParameterResult

    private fun String.getResult(): DeviceParameterResult {
        return if (isBlank()) {
            DeviceParameterResult.Failure(NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Success.StringValue(this)
        }
    }

    private fun List<String>.getResult(): DeviceParameterResult {
        // Blank entries are dropped one by one, so ["a", " "] yields a list of just "a", while
        // ["", " "] yields NULL_OR_BLANK.
        val filteredList = filter { it.isNotBlank() }

        return if (filteredList.isEmpty()) {
            DeviceParameterResult.Failure(NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Success.StringsListValue(filteredList)
        }
    }
}
