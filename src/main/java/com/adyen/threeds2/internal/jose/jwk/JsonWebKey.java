/*
 * Models a JSON Web Key by its id and type strings and picks the concrete key class for a JSON
 * object. parse reads a type field from the object and compares it against three strings from
 * decodeArgs, returning an RsaJsonWebKey, ECJsonWebKey or SharedJsonWebKey, or failing with a
 * crypto error. Every field name and expected value passes through decodeArgs, which runs
 * decodeString over encodedChars and interns the result. The static counters are shared across all
 * instances and calls, and parse, assertKeyType, decodeString, destroy and the getters advance
 * them as a side step.
 */
package com.adyen.threeds2.internal.jose.jwk;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.support.IndexHolder;

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.error.SdkRuntimeError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebKey {
    /**
     * Static counters shared by every call: decodeString advances counterA and counterB, and the
     * public methods advance stateOffset and stateIndex, each always reduced modulo 128.
     */
    private static int counterA;
    private static int counterB = 1;
    private static int stateOffset;
    /**
     * Fixed value passed to the per-character transform in decodeString for every decoded string.
     */
    private static long decodeKey = -8513488785060459393L;
    private static int stateIndex = 1;
    /**
     * Source characters for decodeString; on the index + offset branch, a call reads
     * encodedChars[offset] through encodedChars[offset + length - 1].
     */
    private static char[] encodedChars = {};
    private String id;

    private String type;

    /**
     * The id is read with optString, so a missing id becomes an empty string rather than an error,
     * while the type is read with getString, so a missing type throws JSONException.
     */
    JsonWebKey(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString(decodeArgs(2 - TextUtils.lastIndexOf("", '0', 0, 0), 11 - View.resolveSizeAndState(0, 0, 0), (char) (View.MeasureSpec.getMode(0) + 3380)));
        int length = (ViewConfiguration.getScrollBarSize() >> 8) + 3;
        int offset = TextUtils.getOffsetAfter("", 0);
        float minVolume = AudioTrack.getMinVolume();
        char key = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        type = jsonObject.getString(decodeArgs(length, offset, key));
    }

    /**
     * The type is read with getString, so a missing field throws JSONException before any
     * comparison. The decoded candidate is the receiver of equals, so a match is exact and
     * case-sensitive. Candidates are tried in the order RSA, EC, shared, and any other value
     * throws the CRYPTO_FAILURE runtime exception.
     */
    public static JsonWebKey parse(JSONObject jSONObject) throws JSONException {
        JSONObject jSONObject2 = jSONObject;
        int i = stateOffset + 49;
        stateIndex = i % 128;
        int i2 = i % 2;
        String string = jSONObject2.getString(decodeArgs(3 - Color.argb(0, 0, 0, 0), -1 - ImageFormat.getBitsPerPixel(0), (char) Drawable.resolveOpacity(0, 0)));
        if (decodeArgs(3 - Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0) + 3, (char) (37863 - TextUtils.indexOf("", '0', 0, 0))).equals(string)) {
            JsonWebKey rsaJsonWebKey = new RsaJsonWebKey(jSONObject2);
            int i6 = stateOffset + 7;
            stateIndex = i6 % 128;
            if (i6 % 2 == 0) {
                int i8 = 74 / 0;
            }
            return rsaJsonWebKey;
        }
        int length2 = 2 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int offset2 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 5;
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        char key2 = (char) ((convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 30157);
        if (decodeArgs(length2, offset2, key2).equals(string)) {
            return new ECJsonWebKey(jSONObject2);
        }
        // Reaching this check means neither earlier candidate matched; the negation makes
        // CRYPTO_FAILURE the outcome for any unrecognised type.
        if (!decodeArgs(TextUtils.indexOf("", "", 0, 0) + 3, 8 - ExpandableListView.getPackedPositionGroup(0L), (char) (29984 - ExpandableListView.getPackedPositionGroup(0L))).equals(string)) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
        }
        return new SharedJsonWebKey(jSONObject2);
    }

    /**
     * Throws the CRYPTO_FAILURE runtime exception when jsonWebKey is not an instance of cls. A
     * null jsonWebKey is never an instance, so it fails the same way, and the method returns
     * normally only on a match.
     */
    public static void assertKeyType(JsonWebKey jsonWebKey, Class<? extends JsonWebKey> cls) {
        int i = stateIndex + 49;
        stateOffset = i % 128;
        if (i % 2 != 0) {
            cls.isInstance(jsonWebKey);
            throw null;
        }
        if (!cls.isInstance(jsonWebKey)) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
        }
        int i2 = stateOffset + 119;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    // Decodes an obfuscated string of the given length from the encoded character table.
    private static void decodeString(int length, int offset, char key, Object[] objArr) {
        // The IndexHolder carries the loop position so that CancelledChallengeInput.advance can
        // move it; both loops end only when that call brings index up to length.
        IndexHolder indexHolder = new IndexHolder();
        // The first pass stores each transformed character as a long, computed from the source
        // character, its position, decodeKey and key.
        long[] jArr = new long[length];
        indexHolder.index = 0;
        while (indexHolder.index < length) {
            int i2 = counterA + 43;
            counterB = i2 % 128;
            if (i2 % 2 == 0) {
                jArr[indexHolder.index] = GetInstallerPackageName.Companion.n(NoEntryChallengeInput.k(encodedChars[offset
                        % indexHolder.index]), indexHolder.index, decodeKey, key);
            } else {
                jArr[indexHolder.index] = GetInstallerPackageName.Companion.n(NoEntryChallengeInput.k(encodedChars[indexHolder.index
                        + offset]), indexHolder.index, decodeKey, key);
            }
            CancelledChallengeInput.advance(indexHolder, indexHolder);
        }
        // The second pass narrows each long to a char, keeping only its low 16 bits; for length 0
        // both loops are skipped and the result is an empty string.
        char[] cArr = new char[length];
        indexHolder.index = 0;
        int i3 = counterB + 101;
        counterA = i3 % 128;
        while (indexHolder.index < length) {
            cArr[indexHolder.index] = (char) ((int) jArr[indexHolder.index]);
            CancelledChallengeInput.advance(indexHolder, indexHolder);
            int i5 = counterA + 23;
            counterB = i5 % 128;
            int i6 = i5 % 2;
        }
        // The method returns void, so the result goes out through objArr[0]; decodeArgs supplies a
        // one-element array.
        objArr[0] = new String(cArr);
    }

    /**
     * Clears both strings, after which getId and getType return null.
     */
    public void destroy() {
        int i = stateOffset + 29;
        int i3 = stateIndex = i % 128;
        this.id = null;
        this.type = null;
        int i5 = i3 + 101;
        stateOffset = i5 % 128;
        if (i5 % 2 != 0) {
            int i6 = 76 / 0;
        }
    }

    public String getId() {
        String str;
        int i = stateOffset + 93;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            str = this.id;
            int i3 = 42 / 0;
        } else {
            str = this.id;
        }
        return str;
    }

    /**
     * Interning makes repeated decodes of the same text share one String instance; callers still
     * compare with equals.
     */
    private static String decodeArgs(int length, int offset, char key) {
        Object[] objArr = new Object[1];
        decodeString(length, offset, key, objArr);
        return ((String) objArr[0]).intern();
    }

    public String getType() {
        String str;
        int i = 31 + stateOffset;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            str = this.type;
            int i2 = 25 / 0;
        } else {
            str = this.type;
        }
        return str;
    }

    /**
     * Builds a key from an id and type already in hand, with no JSON parsing.
     */
    JsonWebKey(String str, String str2) {
        this.id = str;
        this.type = str2;
    }
}
