/*
 * Holds a byte payload, either cloned from a caller's array or decoded from a URL-safe Base64
 * string, and hands it out as a fresh copy, a Base64 string or a parsed JSON object. A string that
 * fails the URL-encoding check makes the constructor throw a ThreeDS2ChallengeException carrying a
 * data-decryption-failure error type and the caller's result code. destroy zeroes the held array
 * in place and sets the flag that isDestroyed reads. All Base64 encoding, decoding and charset
 * lookups go through one shared codec created in the static initializer.
 */
package com.adyen.threeds2.internal.jose.util;

import android.view.KeyEvent;
import android.view.View;

import decoding.support.IndexCounter;

import com.adyen.threeds2.internal.Destroyable;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebComponent implements Destroyable {
    private static int decoderState;
    private static int decoderSeed = 1;
    private static char[] encodedChars;
    private static int flowState;
    private static long decodeKey;
    /**
     * Shared codec set once in the static block; it also supplies the charset that toJsonObject
     * uses to turn the bytes into text.
     */
    private static final Base64 BASE64;
    private static int flowSeed = 1;
    /**
     * Only destroy writes this flag, and nothing clears it again.
     */
    private boolean destroyed = false;
    private final byte[] data;

    public JsonWebComponent(final byte[] binary) {
        // Cloning means later changes the caller makes to binary do not reach this component, and
        // destroy wipes only this copy, not the caller's array.
        data = binary.clone();
    }

    /**
     * Creates a new JsonWebComponent
     * @param value a urlencoded base64 string
     * @param resultCode the result code reported when the value cannot be parsed
     * @throws ThreeDS2ChallengeException on parsing problem
     */
    public JsonWebComponent(final String value, final ResultCode resultCode) throws ThreeDS2ChallengeException {
        // Only input that passes the URL-safe Base64 check is decoded; any other string ends
        // construction with an exception, so no instance exists with unset data.
        if (Base64.isURLEncodedString(value)) {
            data = getBase64().decode(value);
        } else {
            final Object[] result = new Object[1];
            // decodeString fills result[0] with the exception message text.
            decodeString((byte) KeyEvent.getModifierMetaStateMask() + 32, View.getDefaultSize(0, 0),
                    (char) (58742 - View.MeasureSpec.getSize(0)), result);
            final String str = ((String) result[0]).intern();

            throw new ThreeDS2ChallengeException(str, ErrorType.DATA_DECRYPTION_FAILURE, resultCode);
        }
    }

    @Override
    public boolean isDestroyed() {
        int state = flowState;
        int next = state + 109;
        flowSeed = next % 128;
        boolean dataDestroyed;
        if (next % 2 == 0) {
            dataDestroyed = destroyed;
            int unused = 87 / 0;
        } else {
            dataDestroyed = destroyed;
        }
        state += 123;
        flowSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return dataDestroyed;
    }

    @Override
    public void destroy() {
        final byte[] bytes = data;
        if (bytes != null) {
            int next = flowSeed + 17;
            flowState = next % 128;
            // Overwrites the payload in place, so afterwards the accessors see zeros of the
            // original length rather than the original bytes.
            Arrays.fill(bytes, (byte) 0);
            next = flowSeed + 43;
            flowState = next % 128;
        }
        destroyed = true;
    }

    public final byte[] getRaw() {
        int next = flowState + 65;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            byte[] copy = data.clone();
            ((Object) null).hashCode();
            throw null;
        }
        // Returns a clone so callers can neither change the held bytes nor keep a live reference
        // that destroy would later zero.
        byte[] copy = data.clone();
        next = flowSeed + 105;
        flowState = next % 128;
        return copy;
    }

    public final String toBase64String() {
        int next = flowSeed + 1;
        flowState = next % 128;

        // Encodes the held array directly, without the copy that getRaw makes.
        String encodeToString = getBase64().encodeToString(data);
        next = flowState + 29;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }

        return encodeToString;
    }

    public final JSONObject toJsonObject() throws JSONException {
        // Decodes the payload as text in the codec's charset; a JSONException propagates when that
        // text is not a JSON object.
        JSONObject json = new JSONObject(new String(getRaw(), getBase64().getCharset()));
        int next = flowSeed + 117;
        flowState = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return json;
    }

    /**
     * Decodes an obfuscated string and stores it in the first slot of the result array.
     */
    private static void decodeString(final int keyValue, final int encodedSize, final char key, final Object[] o) {
        // Builds keyValue characters: the first loop turns each entry of encodedChars, starting
        // encodedSize places in, into a numeric code using decodeKey, key and its position, and
        // the second loop narrows each code to a char.
        final IndexCounter counter = new IndexCounter();
        // encodedChars must hold at least keyValue + encodedSize entries, or the read in the first
        // loop goes out of bounds.
        final long[] ds = new long[keyValue];
        counter.index = 0;

        int next = decoderState + 21;
        decoderSeed = next % 128;

        while (counter.index < keyValue) {
            next = decoderSeed + 17;
            decoderState = next % 128;

            ds[counter.index] = GetInstallerPackageName.Companion.n(
                    NoEntryChallengeInput.k(encodedChars[counter.index + encodedSize]), counter.index,
                    decodeKey, key);
            CancelledChallengeInput.advance(counter, counter);
            next = decoderState + 33;
            decoderSeed = next % 128;
        }

        final char[] array = new char[keyValue];
        counter.index = 0;

        while (counter.index < keyValue) {
            next = decoderState + 17;
            decoderSeed = next % 128;

            // The (char) cast keeps only the low 16 bits of each code.
            array[counter.index] = (char) (int) ds[counter.index];
            CancelledChallengeInput.advance(counter, counter);
            next = decoderSeed + 107;
            decoderState = next % 128;
        }

        String str = new String(array);

        next = decoderSeed + 67;
        decoderState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }

        o[0] = str;
    }

    /**
     * Protected so subclasses reach the same shared codec instead of creating their own.
     */
    protected final Base64 getBase64() {
        int next = flowState + 17;
        int seed = flowSeed = next % 128;
        Base64 base64 = BASE64;
        next = seed + 73;
        flowState = next % 128;
        return base64;
    }

    /**
     * Sets the key and table that decodeString reads; the static block runs this before any other
     * use.
     */
    static void initDecoderData() {
        decodeKey = 1726143172466808219L;
        encodedChars = new char[]{};
    }

    static {
        initDecoderData();
        BASE64 = Base64.get();
        int next = flowState + 31;
        flowSeed = next % 128;
    }

}
