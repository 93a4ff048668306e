/*
 * Provides static argument checks that return silently on valid input and otherwise throw the
 * InvalidInputException produced by the caller's InputError: a null or empty string, an int below
 * a bound, a negative int, a null reference, or a string that is not a canonical UUID. For the
 * string, null and UUID checks, the exception wraps an InvalidParameterException whose message
 * comes from decodeString. decodeString builds a String through a CipherState and helper mixing
 * functions and hands it back in a one-element array. The two int checks throw without such a
 * cause. All methods share static counters that calls step modulo 128 and test only for parity.
 */
package com.adyen.threeds2.internal.util;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.CipherIndexes;
import atd.cipher.CipherState;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis;
import com.adyen.threeds2.internal.error.InputError;
import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;

import java.security.InvalidParameterException;
import java.util.UUID;

public final class Preconditions {
    // Control-flow state counters updated on every call.
    private static int decodeState;
    private static int decodeStateNext = 1;
    private static int nextControlState;
    private static int controlState = 1;
    // Key parts used when decoding strings.
    private static int keyMaskInt = 660874813;
    private static char keyMaskChar = '\u263d';
    private static long keyMaskLong = 6985795553777568802L;

    private Preconditions() {
        throw new NoConstructorException();
    }

    // Decodes an obfuscated string and stores the result in objArr[0].
    private static void decodeString(String str, int i, String str2, String str3, char c, Object[] objArr) {
        // str seeds the working array cArr, str3 the key array cArr2, and str2 gives the
        // characters to transform, so the output always has the length of str2.
        char[] charArray = str3 != null ? str3.toCharArray() : null;
        char[] charArray2 = str2 != null ? str2.toCharArray() : null;
        char[] charArray3;
        if (str != null) {
            int i2 = decodeState + 55;
            decodeStateNext = i2 % 128;
            if (i2 % 2 == 0) {
                charArray3 = str.toCharArray();
                int i3 = 65 / 0;
            } else {
                charArray3 = str.toCharArray();
            }
        } else {
            charArray3 = null;
        }
        CipherState state = new CipherState();
        char[] cArr = new char[charArray3.length];
        char[] cArr2 = new char[charArray.length];
        System.arraycopy(charArray3, 0, cArr, 0, cArr.length);
        System.arraycopy(charArray, 0, cArr2, 0, cArr2.length);
        // The caller's char c is folded into the first working char, and the int i is added to the
        // third key char, before the loop starts.
        cArr[0] = (char) (cArr[0] ^ c);
        cArr2[2] = (char) (cArr2[2] + ((char) i));
        char[] cArr3 = new char[charArray2.length];
        // For each position, CipherIndexes and Supported32BitAbis pick a key index and a feedback
        // index from the state; mixState sets state.output from a working char scaled by 32718 and
        // a key char, the key slot at the feedback index is remixed, and state.output replaces the
        // working char there.
        for (state.index = 0; state.index < cArr3.length; state.index++) {
            int keyIndex = CipherIndexes.keyIndex(state);
            int feedbackIndex = Supported32BitAbis.Companion.targetIndex(state);
            DeviceParameterResult.Success.StringsListValue.mixState(state, cArr[state.index % 4] * 32718, cArr2[keyIndex]);
            cArr2[feedbackIndex] = JsonWebKeyPair.mixChar(cArr[feedbackIndex] * 32718, cArr2[keyIndex]);
            cArr[feedbackIndex] = state.output;
            int i4 = state.index;
            char c1 = charArray2[state.index];
            // The output char is the updated working char XORed with the input char and with the
            // three static key fields, each first XORed with the same 64-bit constant and narrowed
            // to its cast width.
            cArr3[i4] = (char) (int) (cArr[feedbackIndex] ^ c1 ^ (keyMaskLong ^ 0x750c986c2764263dL)
                    ^ (int) (keyMaskInt ^ 0x750c986c2764263dL) ^ (char) (int) (keyMaskChar ^ 0x750c986c2764263dL));
        }
        String str5 = new String(cArr3);
        int i6 = decodeState + 49;
        decodeStateNext = i6 % 128;
        // The result comes back through objArr[0], so callers pass a fresh one-element array and
        // cast the element to String.
        objArr[0] = str5;
    }

    /**
     * Passes only for a non-null string whose length is greater than zero; null and empty strings
     * reach the same exception.
     */
    public static void requireNonEmpty(String str, InputError inputError) throws InvalidInputException {
        int i = nextControlState + 43;
        int i2 = i % 128;
        controlState = i2;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        if (str != null) {
            i2 += 85;
            nextControlState = i2 % 128;
            int i3 = i2 % 2;
            if (str.length() != 0) {
                int i4 = controlState + 111;
                nextControlState = i4 % 128;
                if (i4 % 2 != 0) {
                    throw null;
                }
                return;
            }
        }
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int packedPositionForChild2 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1;
        float length = PointF.length(0.0f, 0.0f);
        // PointF.length(0, 0) is 0, so the comparison yields 0 and f is 18566.
        char f = (char) (18566 - (length > 0.0f ? 1 : length == 0.0f ? 0 : -1));
        Object[] objArr2 = new Object[1];
        decodeString("", packedPositionForChild2, "", "", f, objArr2);
        // Interning makes equal decoded messages share one String instance.
        String str3 = ((String) objArr2[0]).intern();
        throw inputError.toInvalidInputException(new InvalidParameterException(str3));
    }

    /**
     * Passes when i >= i2, so equal values are accepted; for example, i = 4 with i2 = 5 throws,
     * with no cause attached.
     */
    public static void requireNonLessThan(int i, int i2, InputError inputError) throws InvalidInputException {
        int i3 = controlState;
        int i4 = i3 + 55;
        int i5 = i4 % 128;
        nextControlState = i5;
        if (i4 % 2 != 0) {
            int i6 = 55 / 0;
            if (i >= i2) {
                i3 += 41;
                nextControlState = i3 % 128;
                return;
            }
        } else if (i >= i2) {
            i3 += 41;
            nextControlState = i3 % 128;
            return;
        }
        // Reached only when i is less than i2.
        i5 += 63;
        controlState = i5 % 128;
        throw inputError.toInvalidInputException();
    }

    public static void requireNonNegative(int i, InputError inputError) throws InvalidInputException {
        int i2 = controlState;
        int i3 = i2 + 67;
        nextControlState = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // Zero is accepted; only strictly negative values throw.
        if (i < 0) {
            throw inputError.toInvalidInputException();
        }
        i2 += 121;
        nextControlState = i2 % 128;
        int i4 = i2 % 2;
    }

    /**
     * Returns at once for any non-null reference; only null builds a message and throws.
     */
    public static void requireNonNull(Object obj, InputError inputError) throws InvalidInputException {
        int i2 = controlState;
        int i = i2 + 1;
        nextControlState = i % 128;
        int i3 = i % 2;
        if (obj != null) {
            i2 += 75;
            nextControlState = i2 % 128;
            int i4 = i2 % 2;
            return;
        }
        int capsMode = TextUtils.getCapsMode("", 0, 0);
        // View.combineMeasuredStates(0, 0) ORs two empty states into 0, so c is 15372.
        char c = (char) (15372 - View.combineMeasuredStates(0, 0));
        Object[] objArr = new Object[1];
        decodeString("", capsMode, "", "", c, objArr);
        String str = ((String) objArr[0]).intern();
        throw inputError.toInvalidInputException(new InvalidParameterException(str));
    }

    public static void requireUuid(String str, InputError inputError) throws InvalidInputException {
        int i = nextControlState + 31;
        controlState = i % 128;
        UUID uuid;
        if (i % 2 == 0) {
            // Null is rejected here, with the null-check message, before any parsing is tried.
            requireNonNull(str, inputError);
            try {
                uuid = UUID.fromString(str);
                int i2 = 24 / 0;
            } catch (IllegalArgumentException e) {
                int modifierMetaStateMask = -1 - (byte) KeyEvent.getModifierMetaStateMask();
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                char c = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 12530);
                Object[] objArr = new Object[1];
                decodeString("", modifierMetaStateMask, "", "", c, objArr);
                String str2 = ((String) objArr[0]).intern();
                throw inputError.toInvalidInputException(new InvalidParameterException(str2));
            }
        } else {
            requireNonNull(str, inputError);
            try {
                // Text that UUID.fromString cannot parse is caught and turned into the input error
                // with its own message.
                uuid = UUID.fromString(str);
            } catch (IllegalArgumentException e) {
                int modifierMetaStateMask = -1 - (byte) KeyEvent.getModifierMetaStateMask();
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // ViewConfiguration.getGlobalActionKeyTimeout() returns a positive timeout, so its
                // sign is 1 and c is 12531.
                char c = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 12530);
                Object[] objArr = new Object[1];
                decodeString("", modifierMetaStateMask, "", "", c, objArr);
                String str2 = ((String) objArr[0]).intern();
                throw inputError.toInvalidInputException(new InvalidParameterException(str2));
            }
        }
        // UUID.fromString can accept non-canonical text such as shortened groups, so the parsed
        // value is printed back and compared: "1-2-3-4-5" prints as
        // 00000001-0002-0003-0004-000000000005 and is rejected, while upper-case hex passes
        // because case is ignored.
        if (uuid.toString().equalsIgnoreCase(str)) {
            int i3 = nextControlState + 101;
            controlState = i3 % 128;
            int i4 = i3 % 2;
            return;
        }
        // Color.green(0) takes bits 8 to 15 of 0, which is 0, so green2 is 1955453781;
        // TextUtils.indexOf("", '0') finds nothing and returns -1, so indexOf2 is 9395.
        int green2 = Color.green(0) + 1955453781;
        char indexOf2 = (char) (9394 - TextUtils.indexOf("", '0'));
        Object[] objArr3 = new Object[1];
        decodeString("", green2, "", "", indexOf2, objArr3);
        String str5 = ((String) objArr3[0]).intern();
        throw inputError.toInvalidInputException(new InvalidParameterException(str5));
    }
}
