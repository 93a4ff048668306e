/*
 * Supplies a UTF_8 Charset constant that is built once, when the class initializes. The static
 * initializer first loads the key material with initKeys. It then derives a length and a shift
 * from two platform calls and passes them, with an encoded string, to decodeString. The decoded
 * text goes to Charset.forName. The static int counters are rewritten as a side effect of decoding
 * and never feed into the result, and the throwing private constructor leaves the static field as
 * the only way in.
 */
package com.adyen.threeds2.internal;

import android.widget.ExpandableListView;

import decoding.support.CharMapper;
import decoding.support.CipherState;

import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.nio.charset.Charset;

public final class Charsets {
    private static int scratchIndex;
    private static int scratchBase = 1;
    private static int initBase;
    private static int initIndex;

    private Charsets() {
        throw new NoConstructorException();
    }

    // Decodes an encoded string pair by pair against the key table and stores the result in scratchOutput[0].
    private static void decodeString(int scratchLen, byte shift, String value, Object[] scratchOutput) {
        char[] scratchChars;
        if (value != null) {
            scratchChars = value.toCharArray();
            int next = scratchBase + 29;
            scratchIndex = next % 128;
            int i = next % 2;
        } else {
            scratchChars = null;
        }
        CipherState worker = new CipherState();
        char[] key = keyChars;
        char[] keyStream;
        if (key != null) {
            int keyLen = key.length;
            keyStream = new char[keyLen];
            for (int i = 0; i < keyLen; i++) {
                keyStream[i] = CharMapper.map(key[i]);
            }
        } else {
            keyStream = key;
        }
        // scratchMod is the row width of the key table: a pair position at row r, column c reads
        // keyStream[r * scratchMod + c].
        char scratchMod = CharMapper.map(keyChar);
        char[] out = new char[scratchLen];
        int scratchLimit = scratchLen;
        if (scratchLen % 2 != 0) {
            int last = scratchLen - 1;
            out[last] = (char) (scratchChars[last] - shift);
            scratchLimit = last;
        }
        if (scratchLimit > 1) {
            int next = scratchBase + 73;
            scratchIndex = next % 128;
            int i = next % 2;
            worker.position = 0;
            while (worker.position < scratchLimit) {
                worker.firstChar = scratchChars[worker.position];
                worker.secondChar = scratchChars[worker.position + 1];
                // A pair of equal characters skips the table, and each character is just reduced
                // by shift, like the odd tail.
                if (worker.firstChar == worker.secondChar) {
                    int n2 = scratchBase + 5;
                    scratchIndex = n2 % 128;
                    out[worker.position] = (char) (worker.firstChar - shift);
                    out[worker.position + 1] = (char) (worker.secondChar - shift);
                } else if (GetInstallerPackageName.Companion.i(worker, worker, scratchMod, worker, worker, scratchMod, worker, worker, scratchMod, worker, worker, scratchMod,
                        worker) == worker.secondColumn) {
                    int n2 = scratchBase + 121;
                    scratchIndex = n2 % 128;
                    int firstIndex = PasspointFqdn.Companion.shiftedIndex(worker, worker, scratchMod, scratchMod, worker, worker, scratchMod, scratchMod, worker, scratchMod, worker);
                    int secondIndex = worker.secondRow * scratchMod + worker.secondColumn;
                    out[worker.position] = keyStream[firstIndex];
                    out[worker.position + 1] = keyStream[secondIndex];
                } else if (worker.firstRow == worker.secondRow) {
                    worker.firstColumn = (worker.firstColumn + scratchMod - 1) % scratchMod;
                    worker.secondColumn = (worker.secondColumn + scratchMod - 1) % scratchMod;
                    int firstIndex = worker.firstRow * scratchMod + worker.firstColumn;
                    int secondIndex = worker.secondRow * scratchMod + worker.secondColumn;
                    out[worker.position] = keyStream[firstIndex];
                    out[worker.position + 1] = keyStream[secondIndex];
                } else {
                    int firstIndex = worker.firstRow * scratchMod + worker.secondColumn;
                    int secondIndex = worker.secondRow * scratchMod + worker.firstColumn;
                    out[worker.position] = keyStream[firstIndex];
                    out[worker.position + 1] = keyStream[secondIndex];
                }
                worker.position += 2;
            }
        }
        // The XOR covers the whole length, including an odd tail that was never paired.
        for (int i = 0; i < scratchLen; i++) {
            out[i] ^= 0x359a;
        }
        String scratchResult = new String(out);
        int next = scratchBase + 29;
        scratchIndex = next % 128;
        int i = next % 2;
        scratchOutput[0] = scratchResult;
    }

    /**
     * Must run before decodeString, which reads keyChar and keyChars; the static initializer calls
     * it first for that reason.
     */
    static void initKeys() {
        keyChar = '\uda09';
        keyChars = new char[]{};
    }

    private static char[] keyChars;
    private static char keyChar;

    static {
        initIndex = 1;
        initKeys();
        // The sign of the packed position picks the decoded length: negative gives 5, zero 6,
        // positive 7.
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        int length = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 6;
        // A thread id below 4194304 shifts right to 0 here, which gives a shift of 121.
        byte shift = (byte) (121 - (android.os.Process.myTid() >> 22));
        Object[] decoded = new Object[1];
        decodeString(length, shift, "", decoded);
        // If the decoded name is not a supported charset, Charset.forName throws and class
        // initialization fails, so every later use of Charsets fails as well.
        UTF_8 = Charset.forName(((String) decoded[0]).intern());
        // initBase is still 0 here, so next is 45 and initIndex becomes 45.
        int next = initBase + 45;
        initIndex = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }


    /**
     * Assigned exactly once, by the static initializer above.
     */
    public static final Charset UTF_8;
}
