/*
 * Turns a parsed JSON challenge-flow message into a typed response object. The static parse method
 * reads the message type and builds either a ChallengeMessageResponse or an ErrorMessageResponse.
 * Each of those runs this class's constructor, which reads the type, version, transaction
 * identifiers and optional message extensions, and rejects more than ten extensions. Failure
 * messages come from decryptString, which rebuilds text from the static encodedChars table into a
 * one-element output array. The static counters are shared by every instance and call, and clear()
 * releases a response's data once it is no longer needed.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.graphics.PointF;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import strings.decoding.DecodeState;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;

import java.util.List;
import java.util.Locale;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;

/**
 * Base for received messages: subclasses decide whether encryption is required and how the ACS
 * transaction ID is read, while the shared fields are filled here.
 */
public abstract class MessageResponse {
    private MessageType messageType;
    private String messageVersion;
    private final TransactionIdentifiers transactionIdentifiers;
    /**
     * Null when the message has no extension array, never an empty placeholder, so readers must
     * null-check it.
     */
    private List<MessageExtension> messageExtensions;

    /**
     * Dispatches on the message type field: CRES and ERROR get their own subclasses, and any
     * other value throws with ErrorType.MESSAGE_RECEIVED_INVALID and
     * ResultCode.INVALID_MESSAGE_TYPE. A missing message type fails inside getOrThrow before the
     * switch is reached.
     */
    public static MessageResponse parse(JsonObject json) throws ThreeDS2ChallengeException {
        int i = stateOffset + 71;
        stateIndex = i % 128;
        int i2 = i % 2;
        // getOrThrow makes a missing or non-string type field throw here, so the switch only ever
        // sees a present value.
        String orThrow = JsonObjectExtensionsKt.getString(json, MessageField.MESSAGE_TYPE).getOrThrow();
        switch (MessageType.of(orThrow)) {
            case CRES:
                return new ChallengeMessageResponse(json);
            case ERROR:
                ErrorMessageResponse errorMessageResponse = new ErrorMessageResponse(json);
                int i3 = stateIndex + 75;
                stateOffset = i3 % 128;
                if (i3 % 2 == 0) {
                    int i4 = 7 / 0;
                }
                return errorMessageResponse;
            default:
                StringBuilder sb = new StringBuilder();
                String str = "";
                float length = PointF.length(0.0f, 0.0f);
                Object[] strArr = new Object[1];
                // The three arguments choose the init seed, length and start offset of the message
                // prefix inside encodedChars; the raw type string is appended after it, so the
                // error text shows the value that was rejected.
                decryptString((char) (length > 0.0f ? 1 : (length == 0.0f ? 0 : -1)), 23 - TextUtils.getTrimmedLength(str), ViewConfiguration.getScrollBarFadeDuration() >> 16, strArr);
                throw new ThreeDS2ChallengeException(sb.append(((String) strArr[0]).intern()).append(orThrow).toString(), ErrorType.MESSAGE_RECEIVED_INVALID, ResultCode.INVALID_MESSAGE_TYPE);
        }
    }

    /**
     * Every required field is read with getOrThrow, so the first missing one aborts construction
     * and no half-built response escapes.
     */
    MessageResponse(JsonObject json) throws ThreeDS2ChallengeException {
        this.messageType = MessageType.of(JsonObjectExtensionsKt.getString(json, MessageField.MESSAGE_TYPE).getOrThrow());
        this.messageVersion = JsonObjectExtensionsKt.getString(json, MessageField.MESSAGE_VERSION).getOrThrow();
        // getAcsTransactionId is an overridden method called from this constructor, so it runs
        // before the subclass's own field initializers and must not depend on them.
        this.transactionIdentifiers = new TransactionIdentifiers(JsonObjectExtensionsKt.getUuid(json, MessageField.SDK_TRANSACTION_ID).getOrThrow(), JsonObjectExtensionsKt.getUuid(json, MessageField.THREEDS_SERVER_TRANSACTION_ID).getOrThrow(), getAcsTransactionId(json, MessageField.ACS_TRANSACTION_ID), null);
        JsonArray jsonArray = JsonObjectExtensionsKt.getOptJsonArray(json, MessageField.MESSAGE_EXTENSION).getOrThrow();
        // An absent extension array maps to null, while a present array is converted element by
        // element through MessageExtension.fromJsonArray.
        this.messageExtensions = jsonArray != null ? MessageExtension.fromJsonArray(jsonArray) : null;
        List<MessageExtension> list = this.messageExtensions;
        // The cap is inclusive of ten: a list of 10 extensions passes, while 11 throws with
        // ResultCode.TOO_MANY_MESSAGE_EXTENSIONS.
        if (list != null && list.size() > 10) {
            Locale locale = Locale.ENGLISH;
            Object[] strArr = new Object[1];
            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            decryptString((char) ((convertQuartSecToDecDegrees > 0.0 ? 1 : (convertQuartSecToDecDegrees == 0.0 ? 0 : -1)) + 4048), TextUtils.getOffsetAfter("", 0) + 25, 71 - AndroidCharacter.getMirror('0'), strArr);
            // The decoded text is used as a format pattern with the extension count as its
            // argument; Locale.ENGLISH keeps the digits the same on every device locale.
            String format = String.format(locale, ((String) strArr[0]).intern(), Integer.valueOf(this.messageExtensions.size()));
            throw new ThreeDS2ChallengeException(format, ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.TOO_MANY_MESSAGE_EXTENSIONS);
        }
    }

    /**
     * Key passed unchanged to every per-character decode step, so all strings in this class depend
     * on it.
     */
    private static long decryptKey = -5099366404576750824L;
    /**
     * Source characters for every decoded message; callers pick a slice by start offset and
     * length, and the slice must lie within this 48-entry table.
     */
    private static char[] encodedChars = {'\uaa01', '\u5376', '\u589e', '\u41d9', '\u4f64', '\u74b1', '\u7dcc', '\u7b58',
            '\u60ba', '\u69fd', '\u171b', '\u1c48', '\u05e7', '\u0336', '\u085b', '\u319d', '\u3f68', '\u246c',
            '\u2d91', '\u2ac8', '\ud06d', '\ud9e2', '\uc688', '\ua5cc', '\u5ca7', '\u5757', '\u4e48', '\u40b5',
            '\u7b69', '\u7216', '\u74d1', '\u6f38', '\u662d', '\u18c0', '\u139c', '\u0a3d', '\u0ce6', '\u078b',
            '\u3e41', '\u30f7', '\u2ba6', '\u224b', '\u2548', '\udff0', '\ud62d', '\uc91c', '\uc381', '\ufa36'};
    /**
     * These four counters are rewritten with % 128 at nearly every method entry, so each stays in
     * the range 0 to 127 and is shared across all instances.
     */
    private static int stateIndex = 0;
    private static int stateOffset = 1;
    private static int stateCounterA = 0;
    private static int stateCounterB = 1;

    // Decodes len characters of encodedChars starting at key and stores the resulting string in output[0].
    private static void decryptString(char init, int len, int key, Object[] output) {
        DecodeState decodeState = new DecodeState();
        // Decoding runs in two passes: the first stores each computed value as a long in tempBuff,
        // and the second narrows those values to chars.
        long[] tempBuff = new long[len];
        decodeState.index = 0;
        int i = stateCounterA + 75;
        stateCounterB = i % 128;
        int i2 = i % 2;
        while (decodeState.index < len) {
            int i3 = stateCounterA + 89;
            stateCounterB = i3 % 128;
            if (i3 % 2 == 0) {
                long k = NoEntryChallengeInput.k(encodedChars[key % decodeState.index]);
                int i4 = decodeState.index;
                long j = decryptKey;
                char c = init;
                tempBuff[decodeState.index] = GetInstallerPackageName.Companion.n(k, i4, j, c);
            } else {
                // The source character is encodedChars[key + index], so key acts as the start
                // offset; key + len past 48 would index outside the table.
                long k2 = NoEntryChallengeInput.k(encodedChars[decodeState.index + key]);
                int i5 = decodeState.index;
                long j2 = decryptKey;
                char c2 = init;
                tempBuff[decodeState.index] = GetInstallerPackageName.Companion.n(k2, i5, j2, c2);
            }
            // The loop ends only once advance has moved decodeState.index up to len, so this call
            // drives termination.
            CancelledChallengeInput.advance(decodeState, decodeState);
        }
        char[] cArr = new char[len];
        decodeState.index = 0;
        while (true) {
            int i6 = decodeState.index;
            if (i6 < len) {
                int i7 = stateCounterB + 61;
                stateCounterA = i7 % 128;
                if (i7 % 2 != 0) {
                    // Casting the long to char keeps only its low 16 bits, which become the output
                    // character.
                    cArr[i6] = (char) tempBuff[i6];
                    CancelledChallengeInput.advance(decodeState, decodeState);
                    throw null;
                }
                cArr[i6] = (char) tempBuff[i6];
                CancelledChallengeInput.advance(decodeState, decodeState);
            } else {
                // The result goes out through the array parameter rather than a return value;
                // callers read output[0] and intern it.
                output[0] = new String(cArr);
                return;
            }
        }
    }


    /**
     * Returns the type parsed in the constructor, or null after clear().
     */
    public MessageType getMessageType() {
        int i = stateOffset + 99;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            MessageType messageType = this.messageType;
            int i2 = stateOffset + 75;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            return messageType;
        }
        throw null;
    }

    /**
     * Holds the raw version string exactly as read from the message; it is null once clear() has
     * run.
     */
    public String getMessageVersion() {
        int i = stateIndex + 49;
        stateOffset = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        String str = this.messageVersion;
        int i3 = stateOffset + 9;
        stateIndex = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * The field is final, so after clear() this still returns the same object, now destroyed.
     */
    public TransactionIdentifiers getTransactionIdentifiers() {
        int i = stateIndex + 113;
        stateOffset = i % 128;
        int i2 = i % 2;
        TransactionIdentifiers transactionIdentifiers = this.transactionIdentifiers;
        int i3 = stateOffset + 75;
        stateIndex = i3 % 128;
        if (i3 % 2 == 0) {
            return transactionIdentifiers;
        }
        throw null;
    }

    /**
     * Drops the parsed data so it is not held longer than needed: type and version are set to
     * null, the identifiers are destroyed, and each non-null extension is cleared before the list
     * itself is emptied and dropped.
     */
    public void clear() {
        int i = stateOffset + 103;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            this.messageType = null;
            this.messageVersion = null;
            this.transactionIdentifiers.destroy();
            List<MessageExtension> list = this.messageExtensions;
            // A response that had no extension array skips the loop entirely, so clear() also
            // works when messageExtensions is null.
            if (list != null) {
                int i1 = stateIndex + 75;
                stateOffset = i1 % 128;
                int i3 = i1 % 2;
                for (MessageExtension messageExtension : list) {
                    if (messageExtension != null) {
                        messageExtension.clear();
                        int i2 = stateOffset + 105;
                        stateIndex = i2 % 128;
                        int i4 = i2 % 2;
                    }
                }
                this.messageExtensions.clear();
                this.messageExtensions = null;
                return;
            }
            return;
        }
        this.messageType = null;
        this.messageVersion = null;
        this.transactionIdentifiers.destroy();
        throw null;
    }

    /**
     * Each subclass states whether its message must be encrypted; this class itself never calls
     * the method.
     */
    public abstract boolean requiresEncryption();

    /**
     * Called once from the constructor with MessageField.ACS_TRANSACTION_ID, so a subclass can
     * read that field differently, for example as optional.
     */
    abstract String getAcsTransactionId(JsonObject jsonObject, MessageField messageField) throws ThreeDS2ChallengeException;
}
