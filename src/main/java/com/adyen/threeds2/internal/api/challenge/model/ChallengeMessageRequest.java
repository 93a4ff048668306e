/*
 * Builds the challenge request (CReq) the SDK sends. MessageRequest supplies the shared fields,
 * and serialize adds the counter, the flattened cardholder input and the optional whitelisting
 * entry on top of them. clear() wipes the shared fields, the input and the whitelisting string
 * together.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.challenge.input.ChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;
import com.adyen.threeds2.internal.util.DestroyableString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * The CReq: the shared fields, the counter, the cardholder's input and the whitelisting choice.
 */
public final class ChallengeMessageRequest extends MessageRequest {
    private final ChallengeInput challengeInput;
    private final DestroyableString whitelistingDataEntry;

    public ChallengeMessageRequest(TransactionIdentifiers transactionIdentifiers, String threeDSRequestorAppURL,
            String messageVersion, ChallengeInput challengeInput, DestroyableString whitelistingDataEntry) {
        // The message version is always wrapped, but a null app URL stays null, so the base
        // serialize leaves that field out.
        super(MessageType.CREQ, transactionIdentifiers, new DestroyableString(messageVersion),
                threeDSRequestorAppURL != null ? new DestroyableString(threeDSRequestorAppURL) : null);
        this.challengeInput = challengeInput;
        this.whitelistingDataEntry = whitelistingDataEntry;
    }

    public ChallengeInput getChallengeInput() {
        return challengeInput;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        final JSONObject json = super.serialize();
        // The counter is zero-padded to three digits with Locale.ROOT, so 7 becomes 007 and 42
        // becomes 042. Values of 1000 or more keep all their digits.
        json.put(MessageField.SDK_COUNTER_S_TO_A.getIdentifier(), String.format(Locale.ROOT, "%03d", getSdkCounterStoA()));
        if (challengeInput != null) {
            final JSONObject input = challengeInput.serialize();
            // Each input key is copied to the top level of the message, and a key that matches one
            // already written replaces it.
            for (Iterator<String> keys = input.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                json.put(key, input.get(key));
            }
        }
        if (whitelistingDataEntry != null) {
            json.put(MessageField.WHITELISTING_DATA_ENTRY.getIdentifier(), whitelistingDataEntry.getValue());
        }
        return json;
    }

    @Override
    public void clear() {
        super.clear();
        if (challengeInput != null) {
            challengeInput.clear();
        }
        if (whitelistingDataEntry != null) {
            whitelistingDataEntry.destroy();
        }
    }

    static {
        System.loadLibrary("aa867d");
    }

    public static native void advance(Object first, Object second);
}
