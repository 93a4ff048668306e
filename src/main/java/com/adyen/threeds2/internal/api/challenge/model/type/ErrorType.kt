/*
 * Lists the protocol error codes with their descriptions and turns a code into one of three forms.
 * These are an Error message sent back for a request, a runtime error event and a protocol error
 * event. The Error message takes the request's ids, its version value and its optional app URL
 * value. Both events pack the result code, the ids and the version into additional details built
 * by getBase64EncodedAdditionalDetails.
 */
package com.adyen.threeds2.internal.api.challenge.model.type

import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.RuntimeErrorEvent
import com.adyen.threeds2.internal.api.challenge.model.ErrorMessageRequest
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest
import com.adyen.threeds2.internal.event.ErrorMessageImpl
import com.adyen.threeds2.internal.event.ProtocolErrorEventImpl
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl
import com.adyen.threeds2.internal.result.getBase64EncodedAdditionalDetails
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.util.DestroyableString

/**
 * The protocol error codes and descriptions of the Error message.
 */
enum class ErrorType(val errorCode: String, val errorDescription: String) {
    /**
     * The first digit groups the codes: 1xx for the message itself, 2xx for data elements, 3xx for
     * ids and decryption, and 4xx for time and connection.
     */
    MESSAGE_RECEIVED_INVALID("101", "Message Received Invalid"),
    MESSAGE_VERSION_NOT_SUPPORTED("102", "Message Version Number Not Supported"),
    DATA_ELEMENT_MISSING("201", "Required Data Element Missing"),
    DATA_ELEMENT_INVALID_FORMAT("203", "Format of one or more Data Elements is Invalid according to the Specification"),
    TRANSACTION_ID_NOT_RECOGNIZED("301", "Transaction ID Not Recognized"),
    DATA_DECRYPTION_FAILURE("302", "Data Decryption Failure"),
    TRANSACTION_TIMED_OUT("402", "Transaction Timed Out"),
    SYSTEM_CONNECTION_FAILURE("405", "System Connection Failure")
}

/**
 * The Error message that reports this error for the given request, with its own copy of the ids.
 */
fun ErrorType.toErrorMessageRequest(request: MessageRequest, errorDetail: String): MessageRequest =
    ErrorMessageRequest(
        this,
        request.transactionIdentifiers.copy(),
        DestroyableString(errorDetail),
        request.messageVersion.value,
        request.threeDSRequestorAppURL?.value
    )

/**
 * The runtime event carries only the code and the detail, not the description, and it passes null
 * for the message field.
 */
fun ErrorType.toRuntimeErrorEvent(
    transactionIdentifiers: TransactionIdentifiers,
    errorDetail: String,
    resultCode: ResultCode,
    messageVersion: String
): RuntimeErrorEvent = RuntimeErrorEventImpl(
    errorCode,
    errorDetail,
    getBase64EncodedAdditionalDetails(resultCode, null, transactionIdentifiers, messageVersion)
)

/**
 * The SDK transaction id is used both for the event and inside the error message, which also gets
 * this constant's description.
 */
fun ErrorType.toProtocolErrorEvent(
    transactionIdentifiers: TransactionIdentifiers,
    errorDetail: String,
    resultCode: ResultCode,
    messageField: MessageField,
    messageVersion: String
): ProtocolErrorEvent = ProtocolErrorEventImpl(
    transactionIdentifiers.sdkTransactionId,
    ErrorMessageImpl(transactionIdentifiers.sdkTransactionId, errorCode, errorDescription, errorDetail),
    getBase64EncodedAdditionalDetails(resultCode, messageField, transactionIdentifiers,
        messageVersion)
)
