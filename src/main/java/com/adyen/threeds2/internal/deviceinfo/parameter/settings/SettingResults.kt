/*
 * Turns the raw text of one setting into a typed DeviceParameterResult, one helper per value kind,
 * so every settings parameter follows the same null-to-failure rule.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.deviceinfo.parameter.toPositiveIntOrNull

// Each reads one setting as its parameter's kind of value; an absent or unparsable one is null or blank.

internal fun Settings.booleanResult(name: String): DeviceParameterResult =
    get(name)?.toBooleanOrNull()?.let { DeviceParameterResult.Success.BooleanValue(it) }
        ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

/**
 * Whatever toPositiveIntOrNull rejects gets the same NULL_OR_BLANK reason as an absent setting, so
 * a caller cannot tell the two apart.
 */
internal fun Settings.intResult(name: String): DeviceParameterResult =
    get(name)?.toPositiveIntOrNull()?.let { DeviceParameterResult.Success.IntValue(it) }
        ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

/**
 * toFloatOrNull turns "0.5" into 0.5f and text such as "abc" into null, which then becomes the
 * failure.
 */
internal fun Settings.floatResult(name: String): DeviceParameterResult =
    get(name)?.toFloatOrNull()?.let { DeviceParameterResult.Success.FloatValue(it) }
        ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

/**
 * Only null fails here, so an empty stored string comes back as a successful empty StringValue.
 */
internal fun Settings.stringResult(name: String): DeviceParameterResult =
    get(name)?.let { DeviceParameterResult.Success.StringValue(it) }
        ?: DeviceParameterResult.Failure(NULL_OR_BLANK)
