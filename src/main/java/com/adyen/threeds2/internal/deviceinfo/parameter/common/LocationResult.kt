package com.adyen.threeds2.internal.deviceinfo.parameter.common

/**
 * The result of a location query
 * This should either be a [Success] containing the requested [android.location.Location] field accessible through [Success.field]
 * or one of the [Failure] objects [Failure.MissingPermissions] or [Failure.EmptyOrNull]
 */
sealed interface LocationResult {

    class Success(val field: Double): LocationResult

    object Failure {
        object MissingPermissions : LocationResult

        object EmptyOrNull : LocationResult
    }
}
