/*
 * Carries the details of a failed challenge step: the protocol error message becomes the exception
 * message, alongside an error type, a result code and a message field that defaults to NONE. The
 * getters return these values as they were passed in.
 */
package com.adyen.threeds2.internal.exception

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode

class ThreeDS2ChallengeException(
    protocolErrorMessage: String,
    private val errorType: ErrorType,
    private val resultCodeValue: ResultCode,
    private val messageFieldValue: MessageField = MessageField.NONE
) : Exception(protocolErrorMessage) {

    /**
     * Three-argument form, which sets the message field to NONE just as the primary constructor's
     * default does.
     */
    constructor(
        message: String,
        errorType: ErrorType,
        resultCode: ResultCode
    ) : this(message, errorType, resultCode, MessageField.NONE)

    fun getProtocolErrorType(): ErrorType {
        return this.errorType
    }

    companion object

    fun getResultCode(): ResultCode {
        return this.resultCodeValue
    }

    fun getMessageField(): MessageField {
        return this.messageFieldValue
    }
}
