/*
 * Success wraps a value, which is null for an absent optional field. Failure carries the result
 * code, the exception and the field, and getOrThrow rethrows that same exception instance.
 */
package com.adyen.threeds2.internal.api

import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode

/**
 * The outcome of reading one message field: the value, or the result code and exception that
 * getOrThrow throws.
 */
sealed class FieldResult<out T> {

    class Success<out T>(val value: T) : FieldResult<T>()

    class Failure(
        val resultCode: ResultCode,
        val exception: Throwable,
        val messageField: MessageField = MessageField.NONE
    ) : FieldResult<Nothing>()

    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw exception
    }
}
