/*
 * Holds a runtime error report (code, message and extra details) and exposes it through the
 * RuntimeErrorEvent getters. The getters return the constructor's values and also step shared
 * static counters whose stored values stay in 0..127. toString builds "label, code, label,
 * message", where both labels come from decodeString, a 16-round two-character block decipher
 * keyed by four static round keys set in the static initializer.
 */
package com.adyen.threeds2.internal.event;

import android.graphics.Color;

import atd.decoder.BlockCursor;

import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;

public final class RuntimeErrorEventImpl implements RuntimeErrorEvent {
    /**
     * decodeState and decodeParity are stepped only by decodeString; each write stores a value
     * reduced modulo 128.
     */
    private static int decodeState;
    private static int decodeParity = 1;
    /**
     * branchMirror and branchState are stepped by the getters and toString, also reduced modulo
     * 128.
     */
    private static int branchMirror;
    private static int branchState;
    /**
     * Round keys for decodeString: roundKey0 and roundKey3 enter the shifted-left term of each
     * half-round, and roundKey1 and roundKey2 are passed directly to PermissionRequestedChecker.h.
     */
    private static char roundKey0;
    private static char roundKey1;
    private static char roundKey2;
    private static char roundKey3;

    private final String errorCode;

    private final String errorMessage;

    private final String additionalDetails;

    static {
        // The library is loaded before the keys are assigned, so a load failure aborts class
        // initialization and no instance can be created.
        System.loadLibrary("");
        branchMirror = 0;
        branchState = 1;
        roundKey0 = '\u4ab2';
        roundKey1 = '\u17ff';
        roundKey2 = '\uaee1';
        roundKey3 = '\u3a89';
    }

    /**
     * Stores the three values as given; a null is accepted and handed back unchanged by the
     * matching getter.
     */
    public RuntimeErrorEventImpl(String errorCode, String errorMessage, String additionalDetails) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.additionalDetails = additionalDetails;
    }

    @Override
    public final String getErrorCode() {
        int i = branchState + 99;
        int i1 = branchMirror = i % 128;
        int i2 = i % 2;
        String errorCode = this.errorCode;
        int i3 = i1 + 51;
        branchState = i3 % 128;
        return errorCode;
    }

    @Override
    public final String getErrorMessage() {
        int branchState = RuntimeErrorEventImpl.branchState;
        int i = branchState + 113;
        branchMirror = i % 128;
        int i1 = i % 2;
        String str = this.errorMessage;
        int i2 = branchState + 91;
        branchMirror = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return str;
    }

    @Override
    public final String getAdditionalDetails() {
        int i = branchState + 77;
        branchMirror = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return this.additionalDetails;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // myTid() >> 22 is 0 for any thread id below 4194304, so the first decoded label is
        // normally cut to 12 characters.
        int i = (android.os.Process.myTid() >> 22) + 12;
        Object[] out = new Object[1];
        decodeString("", i, out);
        StringBuilder builder1 = builder.append(((String) out[0]).intern()).append(getErrorCode());
        // Color.alpha(0) is 0, so the second label is cut to 15 characters.
        int i1 = 15 - Color.alpha(0);
        Object[] out1 = new Object[1];
        decodeString("", i1, out1);
        String str = builder1.append(((String) out1[0]).intern()).append(getErrorMessage()).toString();
        int i2 = branchMirror + 61;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    // Decrypts an embedded string two chars at a time in 16 rounds; the result goes to out[0].
    private static void decodeString(String encoded, int length, Object[] out) {
        int i1 = decodeState + 111;
        decodeParity = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
        Object chars;
        // A null input leaves chars null, and input.length below then throws NullPointerException.
        if (encoded != null) {
            chars = encoded.toCharArray();
            int i2 = decodeState + 57;
            decodeParity = i2 % 128;
            int i3 = i2 % 2;
        } else {
            chars = encoded;
        }
        char[] input = (char[]) chars;
        BlockCursor cursor = new BlockCursor();
        // Each pass writes output[position] and output[position + 1], so the input length must be
        // even.
        char[] output = new char[input.length];
        cursor.position = 0;
        char[] block = new char[2];
        while (cursor.position < input.length) {
            int i2 = decodeState + 125;
            decodeParity = i2 % 128;
            int i3;
            if (i2 % 2 == 0) {
                block[0] = input[cursor.position];
                block[1] = input[cursor.position];
                i3 = 1;
            } else {
                block[0] = input[cursor.position];
                block[1] = input[cursor.position + 1];
                i3 = 0;
            }
            // Each block runs 16 rounds, with sum starting at 58224 and dropping by 40503 per
            // round: block[1] is first recomputed from block[0], sum and roundKey0/roundKey1, then
            // block[0] from the new block[1] with roundKey3/roundKey2.
            int sum = 58224;
            for (; i3 < 16; i3++) {
                int i5 = decodeState + 61;
                decodeParity = i5 % 128;
                char right = block[1];
                char left = block[0];
                char mixed = PermissionRequestedChecker.h(right,
                        left + sum ^ (left << 4) + (char) (int) (roundKey0 ^ 0x7ccf099184049c05L), left >>> 5,
                        roundKey1);
                block[1] = mixed;
                block[0] = PermissionRequestedChecker.h(block[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (roundKey3 ^ 0x7ccf099184049c05L),
                        mixed >>> 5, roundKey2);
                sum -= 40503;
            }
            output[cursor.position] = block[0];
            output[cursor.position + 1] = block[1];
            // The loop relies on advanceBlock to move cursor.position forward; it is the only step
            // in the loop that changes the position.
            EnabledInputMethods.Companion.advanceBlock(cursor, cursor);
            int i5 = decodeState + 71;
            decodeParity = i5 % 128;
        }
        // Only the first length characters are kept, so length must not exceed the input length.
        String decoded = new String(output, 0, length);
        int i2 = decodeParity + 101;
        decodeState = i2 % 128;
        int i3 = i2 % 2;
        out[0] = decoded;
    }

    public static native void t(Object p0, Object p1);
}
