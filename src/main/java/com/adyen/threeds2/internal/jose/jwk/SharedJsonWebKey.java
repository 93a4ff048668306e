/*
 * Holds a symmetric JWK's raw secret bytes, built either from a JSON object whose named member is
 * base64-decoded or from an id plus a byte array that is cloned. Member and key-type names are
 * rebuilt by decodeString from the static char table and key that initStringTables sets when the
 * class loads, so they exist before any constructor runs. getEncoded hands out copies, and destroy
 * zeroes the held array in place after the parent's own destroy.
 */
package com.adyen.threeds2.internal.jose.jwk;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import runtime.strings.LoopIndex;

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Shared Secret JWK (JSON Web Key).
 */
public final class SharedJsonWebKey extends JsonWebKey {
    /**
     * Counters stepped by constants and reduced modulo 128 inside each method; their parity picks
     * between branches, and none of them enters a returned value.
     */
    private static int decoderCounter;
    private static int decoderState = 1;
    private static long stringKey;
    private static int flowCounter;
    private static char[] encodedChars;
    private static int flowState;

    /**
     * Filled once by a constructor; destroy zeroes its contents but keeps the same array, so
     * getEncoded afterwards yields zeros.
     */
    private final byte[] keyBytes;

    static {
        flowState = 1;
        // Runs before any constructor or decodeKeyType call, so decodeString always reads a set
        // table and key.
        initStringTables();
        TextUtils.lastIndexOf("", '0');
        ViewConfiguration.getMaximumDrawingCacheSize();
        TextUtils.lastIndexOf("", '0', 0);
        int i = flowCounter + 3;
        flowState = i % 128;
        int i1 = i % 2;
    }

    /**
     * Constructs a new instance by specifying the {@code JSONObject}.
     *
     * @param jsonObject The {@code JSONObject}.
     * @throws JSONException If the creation fails.
     */
    SharedJsonWebKey(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        Base64 base64 = Base64.get();
        // The member name to read is rebuilt here; MeasureSpec.getSize(0) is 0, so decoding starts
        // at the table's first character.
        char key = (char) (61414 - (ViewConfiguration.getTapTimeout() >> 16));
        int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1;
        int offset = View.MeasureSpec.getSize(0);
        Object[] out = new Object[1];
        decodeString(key, length, offset, out);
        // getString throws JSONException when the member is missing, and the constructor passes it
        // on; otherwise the member's text is base64-decoded into the key.
        keyBytes = base64.decode(jsonObject.getString(((String) out[0]).intern()));
    }

    /**
     * Constructs a new instance.
     *
     * @param id The unique identifier.
     * @param key The key bytes.
     */
    public SharedJsonWebKey(String id, byte[] key) {
        // The key type comes from a static helper because an argument to super cannot use instance
        // state.
        super(id, decodeKeyType());
        // Cloning stops later changes by the caller, or this object's destroy, from reaching the
        // other's array; a null key throws NullPointerException.
        keyBytes = key.clone();
    }

    // Decodes the key type handed to the parent constructor.
    private static String decodeKeyType() {
        // getPackedPositionType(0L), PointF.length(0, 0) and combineMeasuredStates(0, 0) each give
        // 0, so the key is 54808, three characters are read and reading starts at table index 1.
        char key = (char) (ExpandableListView.getPackedPositionType(0L) + 54808);
        float length = PointF.length(0.0F, 0.0F);
        int size = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 3;
        int offset = View.combineMeasuredStates(0, 0) + 1;
        Object[] out = new Object[1];
        decodeString(key, size, offset, out);
        return ((String) out[0]).intern();
    }

    @Override
    public final void destroy() {
        // Both parity branches call the parent's destroy first and return early when no key bytes
        // are held.
        int i = flowState + 71;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            super.destroy();
            byte[] bytes = this.keyBytes;
            int i1 = 70 / 0;
            if (bytes == null) {
                return;
            }
        } else {
            super.destroy();
            if (this.keyBytes == null) {
                return;
            }
        }
        int i1 = flowState + 75;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {
            // Zeroing in place, rather than dropping the reference, wipes the secret from the
            // array this object holds.
            Arrays.fill(this.keyBytes, (byte) 0);
        } else {
            Arrays.fill(this.keyBytes, (byte) 0);
        }
        int i2 = flowCounter + 7;
        flowState = i2 % 128;
    }

    /**
     * Returns a copy of the key bytes.
     *
     * @return The key bytes.
     */
    public final byte[] getEncoded() {
        int i = flowState + 79;
        flowCounter = i % 128;
        int i1 = i % 2;
        // A fresh clone per call, so callers cannot alter the held key, and a later destroy does
        // not clear copies already handed out.
        byte[] bytes = keyBytes.clone();
        int i2 = flowState + 71;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return bytes;
    }

    // Decodes an obfuscated string from the character table into out[0].
    private static void decodeString(char key, int length, int offset, Object[] out) {
        // First pass: for each index i below length, the table char at offset + i goes with i,
        // stringKey and key through two helper calls into a long code; the index lives in a
        // LoopIndex that the advance call updates.
        LoopIndex loopIndex = new LoopIndex();
        long[] codes = new long[length];
        loopIndex.index = 0;
        int i2 = decoderCounter + 35;
        decoderState = i2 % 128;
        while (true) {
            if (loopIndex.index >= length) {
                break;
            }
            codes[loopIndex.index] = GetInstallerPackageName.Companion.n(NoEntryChallengeInput.k(encodedChars[loopIndex.index
                    + offset]), loopIndex.index, stringKey, key);
            CancelledChallengeInput.advance(loopIndex, loopIndex);
            i2 = decoderState + 49;
            decoderCounter = i2 % 128;
        }
        // Second pass narrows each code to its low 16 bits as a char, and the chars become the
        // string in out[0].
        char[] chars = new char[length];
        loopIndex.index = 0;
        while (loopIndex.index < length) {
            chars[loopIndex.index] = (char) (int) codes[loopIndex.index];
            CancelledChallengeInput.advance(loopIndex, loopIndex);
        }
        out[0] = new String(chars);
    }

    static void initStringTables() {
        // Sets the key and table that every decodeString call reads; it is called from the static
        // initializer.
        stringKey = -2144429033746297535L;
        encodedChars = new char[]{};
    }
}
