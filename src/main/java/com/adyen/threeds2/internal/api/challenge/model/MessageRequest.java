/*
 * Holds the fields every outgoing message shares: the message type, the version, the transaction
 * ids and an optional requestor app URL. It writes them as a JSON object, which subclasses extend
 * with their own fields. The counter is stored here but written by subclasses, because the base
 * serialize leaves it out. clear() destroys the ids, the version and the URL, while the type and
 * the counter stay.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.api.json.JsonSerializable;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;
import com.adyen.threeds2.internal.util.DestroyableString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base type for a message the SDK sends: it holds and serialises the fields all of them share.
 * The handler stamps the counter before each send.
 */
public abstract class MessageRequest implements JsonSerializable {
    private final MessageType messageType;
    private final TransactionIdentifiers transactionIdentifiers;
    private final DestroyableString messageVersion;
    private final DestroyableString threeDSRequestorAppURL;
    /**
     * Starts at 0 until setSdkCounterStoA is called.
     */
    private int sdkCounterStoA;

    public MessageRequest(MessageType messageType, TransactionIdentifiers transactionIdentifiers,
            DestroyableString messageVersion, DestroyableString threeDSRequestorAppURL) {
        this.messageType = messageType;
        this.transactionIdentifiers = transactionIdentifiers;
        this.messageVersion = messageVersion;
        this.threeDSRequestorAppURL = threeDSRequestorAppURL;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public DestroyableString getMessageVersion() {
        return messageVersion;
    }

    public DestroyableString getThreeDSRequestorAppURL() {
        return threeDSRequestorAppURL;
    }

    public TransactionIdentifiers getTransactionIdentifiers() {
        return transactionIdentifiers;
    }

    public int getSdkCounterStoA() {
        return sdkCounterStoA;
    }

    public void setSdkCounterStoA(int sdkCounterStoA) {
        this.sdkCounterStoA = sdkCounterStoA;
    }

    /**
     * Every message asks for encryption unless a subclass overrides this.
     */
    public boolean requiresEncryption() {
        return true;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(MessageField.MESSAGE_TYPE.getIdentifier(), messageType.getValue());
        json.put(MessageField.MESSAGE_VERSION.getIdentifier(), messageVersion.getValue());
        json.put(MessageField.SDK_TRANSACTION_ID.getIdentifier(), transactionIdentifiers.getSdkTransactionId());
        json.put(MessageField.THREEDS_SERVER_TRANSACTION_ID.getIdentifier(),
                transactionIdentifiers.getServerTransactionId());
        // putOpt adds nothing when the ACS transaction id is null, so the key is simply absent.
        json.putOpt(MessageField.ACS_TRANSACTION_ID.getIdentifier(), transactionIdentifiers.getAcsTransactionId());
        // The app URL is written only when the message was given one.
        if (threeDSRequestorAppURL != null) {
            json.put(MessageField.THREEDS_REQUESTOR_APP_URL.getIdentifier(), threeDSRequestorAppURL.getValue());
        }
        return json;
    }

    public void clear() {
        // The ids, the version and the URL are destroyed in this order, and a null URL is skipped.
        transactionIdentifiers.destroy();
        messageVersion.destroy();
        if (threeDSRequestorAppURL != null) {
            threeDSRequestorAppURL.destroy();
        }
    }
}
