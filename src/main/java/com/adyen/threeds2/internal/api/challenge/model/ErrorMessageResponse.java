/*
 * Builds an error message from a JSON object after the base class has read its own fields. It
 * reads five error strings, each as a required field through getString and getOrThrow. Unlike the
 * challenge response, it reports no need for encryption. Its ACS transaction id is read through
 * dispatch as an optional UUID, so the field may be absent. clear runs the base clear and then
 * nulls the error fields.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonObject;

public class ErrorMessageResponse extends MessageResponse {
    private String errorCode;
    private String errorComponent;
    private String errorDescription;
    private String errorDetail;
    private String errorMessageType;

    // Entry point for reading an optional UUID field; the int arguments are not used.
    public static Object dispatch(Object[] args, int code, int check, int hash) {
        return resolveOptUuid(args);
    }

    ErrorMessageResponse(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        super(jsonObject);
        // Fields are read in order, and the first failing getOrThrow stops construction before the
        // later fields are read.
        this.errorCode = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ERROR_CODE).getOrThrow();
        this.errorComponent = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ERROR_COMPONENT).getOrThrow();
        this.errorDescription = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ERROR_DESCRIPTION).getOrThrow();
        this.errorDetail = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ERROR_DETAIL).getOrThrow();
        this.errorMessageType = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ERROR_MESSAGE_TYPE).getOrThrow();
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorComponent() {
        return this.errorComponent;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public String getErrorDetail() {
        return this.errorDetail;
    }

    public String getErrorMessageType() {
        return this.errorMessageType;
    }

    @Override
    public boolean requiresEncryption() {
        // Returns false for every instance.
        return false;
    }

    @Override
    public void clear() {
        // Calling super.clear first also resets the state held by the base class.
        super.clear();
        this.errorCode = null;
        this.errorComponent = null;
        this.errorDescription = null;
        this.errorDetail = null;
        this.errorMessageType = null;
    }

    private static Object resolveOptUuid(Object[] args) {
        ErrorMessageResponse errorMessageResponse = (ErrorMessageResponse) args[0];
        JsonObject jsonObject = (JsonObject) args[1];
        MessageField messageField = (MessageField) args[2];
        // getOptUuid accepts a missing field, where the challenge response uses getUuid and
        // requires it.
        return (String) com.adyen.threeds2.internal.api.JsonObjectExtensionsKt.getOptUuid(jsonObject, messageField).getOrThrow();
    }

    @Override
    final String getAcsTransactionId(JsonObject jsonObject, MessageField messageField)
            throws ThreeDS2ChallengeException {
        // The array order must match resolveOptUuid, which reads this, the JSON and the field at
        // indexes 0, 1 and 2.
        return (String) dispatch(new Object[]{this, jsonObject, messageField}, -530532293, 530532293,
                System.identityHashCode(this));
    }
}
