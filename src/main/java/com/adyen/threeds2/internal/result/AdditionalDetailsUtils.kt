/*
 * Builds the base64url text of a challenge's additional details, and maps ACS error codes back to
 * ResultCode values. The details JSON always holds the code and the enum name. The field, the ids
 * and the version are added only when present.
 */
package com.adyen.threeds2.internal.result

import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.util.Base64
import org.json.JSONObject

private const val KEY_RESULT_CODE = "resultCode"
private const val KEY_RESULT_DESCRIPTION = "resultDescription"
private const val KEY_MESSAGE_FIELD = "messageField"

/**
 * The additional details of a challenge that did not complete: a JSON object with the result code,
 * the field at fault, the transaction ids and the message version, base64url encoded.
 */
fun getBase64EncodedAdditionalDetails(
    resultCode: ResultCode,
    messageField: MessageField?,
    transactionIdentifiers: TransactionIdentifiers?,
    messageVersion: String?
): String {
    val json = JSONObject()
        .put(KEY_RESULT_CODE, resultCode.code)
        .put(KEY_RESULT_DESCRIPTION, resultCode.name)
    // NONE means no field applies, so the key is left out.
    if (messageField != null && messageField != MessageField.NONE) {
        json.put(KEY_MESSAGE_FIELD, messageField.identifier)
    }
    // putOpt skips null values. Absent ids, or a null transactionIdentifiers, add no keys at all.
    json.putOpt(MessageField.SDK_TRANSACTION_ID.identifier, transactionIdentifiers?.sdkTransactionId)
        .putOpt(MessageField.THREEDS_SERVER_TRANSACTION_ID.identifier, transactionIdentifiers?.serverTransactionId)
        .putOpt(MessageField.ACS_TRANSACTION_ID.identifier, transactionIdentifiers?.acsTransactionId)
        .putOpt(MessageField.MESSAGE_VERSION.identifier, messageVersion)
    val base64 = Base64.get()
    // The JSON text is turned into bytes with the charset that the Base64 helper reports, then
    // encoded.
    return base64.encodeToString(json.toString().toByteArray(base64.charset))
}

/**
 * The result code of an error code received from the ACS; UNKNOWN for a code the SDK doesn't know.
 */
fun toResultCode(errorCode: String?): ResultCode =
    ResultCode.values().firstOrNull { it.code == errorCode } ?: ResultCode.UNKNOWN
