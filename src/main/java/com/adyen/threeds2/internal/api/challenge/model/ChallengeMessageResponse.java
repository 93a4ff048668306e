/*
 * Builds a challenge response from a JSON object, reading each field through a getter whose result
 * is unwrapped with getOrThrow. The challenge completion indicator controls the rest of the parse.
 * When it is false, the transaction status may be absent and a Challenge is parsed from the same
 * JSON. Otherwise the status is required and no challenge is kept. The ACS transaction id is read
 * as a required UUID through dispatch, and clear resets every field, including the nested
 * challenge.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.api.challenge.model.type.TransactionStatusType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonObject;

public final class ChallengeMessageResponse extends MessageResponse {
    private int acsCounterAtoS;
    private Challenge challenge;
    private BooleanType challengeCompletion;
    private TransactionStatusType transStatus;

    // Entry point for reading a required UUID field; the int arguments are not used.
    public static Object dispatch(Object[] args, int code, int check, int hash) {
        return resolveUuid(args);
    }

    ChallengeMessageResponse(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        super(jsonObject);
        this.acsCounterAtoS = JsonObjectExtensionsKt.getInt(jsonObject, MessageField.ACS_COUNTER_A_TO_S).getOrThrow();
        // The indicator must be read before transStatus and challenge, because both branch on it.
        this.challengeCompletion = BooleanType.of(JsonObjectExtensionsKt.getString(jsonObject, MessageField.CHALLENGE_COMPLETION_INDICATOR).getOrThrow(), MessageField.CHALLENGE_COMPLETION_INDICATOR);
        // An unfinished challenge reads the status with getOptString, so its absence is accepted;
        // a finished one reads it with getString, which makes it required.
        this.transStatus = this.challengeCompletion.isFalse() ? TransactionStatusType.of(JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.TRANSACTION_STATUS).getOrThrow()) : TransactionStatusType.of(JsonObjectExtensionsKt.getString(jsonObject, MessageField.TRANSACTION_STATUS).getOrThrow());
        // Challenge stays null once the challenge is complete, so getChallenge callers must handle
        // null.
        this.challenge = this.challengeCompletion.isFalse() ? Challenge.parse(jsonObject) : null;
    }

    public final int getAcsCounterAtoS() {
        return this.acsCounterAtoS;
    }

    public final String getTransStatus() {
        // Throws NullPointerException if called after clear, since clear nulls transStatus.
        return this.transStatus.getValue();
    }

    public final Challenge getChallenge() {
        return this.challenge;
    }

    public final boolean isChallengeCompleted() {
        return this.challengeCompletion.isTrue();
    }

    @Override
    public final boolean requiresEncryption() {
        // Returns true for every instance, whatever its content.
        return true;
    }

    @Override
    public final void clear() {
        super.clear();
        this.acsCounterAtoS = 0;
        this.challengeCompletion = null;
        this.transStatus = null;
        // The null check is needed because a completed challenge never had one.
        if (this.challenge != null) {
            this.challenge.clear();
            this.challenge = null;
        }
    }

    private static Object resolveUuid(Object[] args) {
        ChallengeMessageResponse challengeMessageResponse = (ChallengeMessageResponse) args[0];
        JsonObject jsonObject = (JsonObject) args[1];
        MessageField messageField = (MessageField) args[2];
        // The value is unwrapped with getOrThrow, so a missing or malformed UUID fails instead of
        // yielding a result.
        return JsonObjectExtensionsKt.getUuid(jsonObject, messageField).getOrThrow();
    }

    @Override
    final String getAcsTransactionId(JsonObject jsonObject, MessageField messageField)
            throws ThreeDS2ChallengeException {
        // The array order must match resolveUuid, which reads this, the JSON and the field at
        // indexes 0, 1 and 2.
        return (String) dispatch(new Object[]{this, jsonObject, messageField}, -827349100, 827349100,
                System.identityHashCode(this));
    }
}
