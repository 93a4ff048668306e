/*
 * Serves as the base for symmetric content encryption that pairs a block cipher with an HMAC in an
 * encrypt-then-MAC scheme; subclasses supply the key algorithm, sizes, cipher transformation and
 * MAC algorithm. encrypt runs the cipher and then tags the AAD, IV and ciphertext. decrypt
 * recomputes that tag and deciphers only when it matches, otherwise throwing
 * GeneralSecurityException. Randomness for IVs and cipher initialization comes from a class
 * instantiated by reflection from a decoded name. Three private decoders rebuild embedded strings
 * (class names, a charset name and an error message) from static masks and tables set in the
 * static initializer, and shared static counters reduced modulo 128 are stepped along the way.
 */
package com.adyen.threeds2.internal.jose.jwa.contentencryption;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.decoder.KeystreamState;
import atd.decoder.TableCursor;

import com.adyen.threeds2.internal.SdkIdentifier;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwa.JsonWebAlgorithm;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;
import com.adyen.threeds2.internal.security.checker.MaliciousApps;
import com.adyen.threeds2.internal.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class ContentEncryptionAlgorithm extends JsonWebAlgorithm {
    /**
     * tableState and tableParity are stepped only inside decodeTableString.
     */
    private static int tableState;
    private static int tableParity = 1;
    /**
     * keystreamMaskChar, keystreamMaskLong and keystreamMaskInt are set by initKeystreamMasks and
     * XORed into every character that decodeKeystreamString produces.
     */
    private static char keystreamMaskChar;
    /**
     * branchState and branchMirror are the counters stepped by the encryption methods; each write
     * is reduced modulo 128.
     */
    private static int branchState;
    private static long keystreamMaskLong;
    private static short[] shortTable;
    private static int keystreamMaskInt;
    private static int branchMirror = 1;
    /**
     * tableOffsetKey, tableSeed and tableLengthKey are fixed in the static initializer and
     * combined with each call's arguments inside decodeTableString.
     */
    private static int tableOffsetKey;
    private static int tableSeed;
    private static byte[] byteTable;
    private static int tableLengthKey;

    static {
        // The masks are assigned first, and all static state is in place before any decoder can
        // run.
        initKeystreamMasks();
        tableOffsetKey = -703756119;
        tableSeed = 1498845583;
        byteTable = new byte[]{};
        tableLengthKey = 1876789414;
    }

    /**
     * Subclass contract: the key algorithm name and size, the IV length in bytes, the Cipher
     * transformation string, the Mac algorithm name and how many MAC bytes to keep.
     */
    public abstract String getKeyAlgorithm();

    public abstract int getKeyBitSize();

    public abstract int getIvByteSize();

    public abstract String getCipherTransformation();

    public abstract String getMacAlgorithm();

    /**
     * macTag keeps this many leading bytes of the full HMAC output, so this value sets the tag
     * length.
     */
    public abstract int getMacByteSize();

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ContentEncryptionAlgorithm() {
    }

    /**
     * Returns a fresh IV of getIvByteSize() bytes, filled on each call by a newly created random
     * generator.
     */
    public final byte[] createInitializationVector() {
        try {
            int i = branchState + 123;
            branchMirror = i % 128;
            int i1 = i % 2;
            byte[] iv = new byte[getIvByteSize()];
            int i2 = branchMirror + 37;
            int i3 = branchState = i2 % 128;
            int i4 = i2 % 2;
            int i5 = i3 + 57;
            branchMirror = i5 % 128;
            int i6 = i5 % 2;
            Random random;
            try {
                int blue = Color.blue(0);
                // Color.red(0) and Color.blue(0) are 0, so the decoder gets offset 0 and seed mask
                // 7820.
                char c = (char) (7820 - Color.red(0));
                Object[] out = new Object[1];
                decodeKeystreamString("", blue, "", c, "", out);
                // The decoded class name is instantiated through its no-argument constructor and
                // must name a Random subclass, or the cast throws ClassCastException.
                random = (Random) Class.forName((String) out[0]).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                // Reflection wraps constructor failures in InvocationTargetException, so the
                // underlying cause is rethrown when present instead of the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            random.nextBytes(iv);
            return iv;
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave without being wrapped or declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Encrypts with Cipher mode 1 (ENCRYPT_MODE) and then tags the resulting ciphertext, not the
     * plaintext; the same IV array is passed into the result.
     */
    public final ContentEncryptionResult encrypt(ContentEncryptionKey key, byte[] iv, byte[] plaintext, byte[] aad)
            throws GeneralSecurityException {
        byte[] ciphertext = cipherOperation(key, 1, iv, plaintext);
        byte[] tag = macTag(key, iv, aad, ciphertext);
        ContentEncryptionResult result = new ContentEncryptionResult(iv, ciphertext, tag);
        int i = branchMirror + 121;
        branchState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return result;
    }

    public final byte[] decrypt(ContentEncryptionKey key, byte[] iv, byte[] ciphertext, byte[] aad, byte[] tag)
            throws GeneralSecurityException {
        int i = branchMirror + 113;
        branchState = i % 128;
        int i1 = i % 2;
        // The tag is checked before any decryption with MessageDigest.isEqual, whose timing does
        // not depend on where the arrays first differ; a tag of the wrong length simply fails the
        // match.
        if (MessageDigest.isEqual(tag, macTag(key, iv, aad, ciphertext))) {
            // Mode 2 is Cipher.DECRYPT_MODE.
            byte[] plaintext = cipherOperation(key, 2, iv, ciphertext);
            int i2 = branchState + 109;
            branchMirror = i2 % 128;
            if (i2 % 2 == 0) {
                int i3 = 49 / 0;
            }
            return plaintext;
        }
        // The decoder arguments come from framework calls on zero input, so they are the same on
        // every call; the message is decoded only on a mismatch.
        byte b = (byte) View.combineMeasuredStates(0, 0);
        int i2 = Gravity.getAbsoluteGravity(0, 0) - 11;
        short s = (short) (ImageFormat.getBitsPerPixel(0) + 6);
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int i3 = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1177550843;
        int i4 = View.resolveSize(0, 0) - 915085538;
        Object[] out = new Object[1];
        decodeTableString(b, i2, s, i3, i4, out);
        String message = ((String) out[0]).intern();
        throw new GeneralSecurityException(message);
    }

    // Decodes an embedded string with a keystream derived from the seed and key chars; the result goes to out[0].
    private static void decodeKeystreamString(String seed, int offset, String encoded, char seedMask, String keyChars,
            Object[] out) {
        // Null inputs stay null and make the length reads below throw NullPointerException; when
        // encoded is non-empty, seed needs at least four chars (seedState is indexed by index %
        // 4), and keyChars needs at least three because keyState[2] is adjusted.
        char[] keyInput = (char[]) (keyChars != null ? keyChars.toCharArray() : keyChars);
        char[] encodedChars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        char[] seedInput = (char[]) (seed != null ? seed.toCharArray() : seed);
        KeystreamState state = new KeystreamState();
        int length = seedInput.length;
        char[] seedState = new char[length];
        int length1 = keyInput.length;
        char[] keyState = new char[length1];
        System.arraycopy(seedInput, 0, seedState, 0, length);
        System.arraycopy(keyInput, 0, keyState, 0, length1);
        // seedMask and offset change the copied state before the first character, so the same
        // embedded strings give different output for different call arguments.
        seedState[0] ^= seedMask;
        keyState[2] += (char) offset;
        int length2 = encodedChars.length;
        char[] decoded = new char[length2];
        state.index = 0;
        // Each step derives two key indices from the state, mixes the state, writes back one key
        // slot and one seed slot at currentIndex, then XORs the refreshed seed char, the encoded
        // char and the three static masks into the output.
        while (state.index < length2) {
            int nextIndex = TableCursor.nextKeyIndex(state);
            int currentIndex = Supported32BitAbis.Companion.targetIndex(state);
            DeviceParameterResult.Success.StringsListValue.mixState(state,
                    seedState[state.index % 4] * 32718, keyState[nextIndex]);
            keyState[currentIndex] = JsonWebKeyPair.mixChar(seedState[currentIndex] * 32718, keyState[nextIndex]);
            seedState[currentIndex] = state.output;
            int index = state.index;
            char c1 = encodedChars[state.index];
            decoded[index] = (char) (int) (seedState[currentIndex] ^ c1 ^ (keystreamMaskLong ^ 0x750c986c2764263dL)
                    ^ (int) (keystreamMaskInt ^ 0x750c986c2764263dL)
                    ^ (char) (int) (keystreamMaskChar ^ 0x750c986c2764263dL));
            state.index++;
        }
        out[0] = new String(decoded);
    }

    /**
     * mode follows the Cipher constants: encrypt passes 1 and decrypt passes 2. A new Cipher is
     * obtained on every call, so no cipher state carries over between calls.
     */
    private byte[] cipherOperation(ContentEncryptionKey key, int mode, byte[] iv, byte[] input)
            throws GeneralSecurityException {
        try {
            SecretKey aesKey = key.getAesKey();
            IvParameterSpec spec = new IvParameterSpec(iv);
            Cipher instance = Cipher.getInstance(getCipherTransformation());
            int i1 = branchState + 35;
            branchMirror = i1 % 128;
            int i2 = i1 % 2;
            SecureRandom random;
            try {
                int i3 = ViewConfiguration.getEdgeSlop() >> 16;
                // For an edge slop below 65536 and a window touch slop below 256, both shifts give
                // 0, so these arguments match createInitializationVector's and the same class name
                // is decoded, here cast to SecureRandom.
                char c = (char) (7820 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                Object[] out = new Object[1];
                decodeKeystreamString("", i3, "", c, "", out);
                random = (SecureRandom) Class.forName((String) out[0]).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // init receives the caller's IV, so decrypt must be given the same IV that encrypt
            // used.
            instance.init(mode, aesKey, spec, random);
            byte[] result = instance.doFinal(input);
            int i3 = branchMirror + 101;
            branchState = i3 % 128;
            if (i3 % 2 != 0) {
                throw null;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Computes the HMAC with the key's separate HMAC key over buildMacInput's bytes and keeps the
     * first getMacByteSize() bytes; Arrays.copyOf would pad with zeros if that size exceeded the
     * MAC length.
     */
    private byte[] macTag(ContentEncryptionKey key, byte[] iv, byte[] aad, byte[] ciphertext)
            throws GeneralSecurityException {
        int i = branchState + 87;
        branchMirror = i % 128;
        if (i % 2 != 0) {
            byte[] macInput = buildMacInput(aad, iv, ciphertext);
            Mac instance = Mac.getInstance(getMacAlgorithm());
            instance.init(key.getHmacKey());
            instance.update(macInput);
            return Arrays.copyOf(instance.doFinal(), getMacByteSize());
        }
        byte[] macInput = buildMacInput(aad, iv, ciphertext);
        Mac instance = Mac.getInstance(getMacAlgorithm());
        instance.init(key.getHmacKey());
        instance.update(macInput);
        Arrays.copyOf(instance.doFinal(), getMacByteSize());
        ((Object) null).hashCode();
        throw null;
    }

    // MAC input: encoded AAD, IV, ciphertext, then the encoded AAD length in bits.
    private static byte[] buildMacInput(byte[] aad, byte[] iv, byte[] ciphertext) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte b = (byte) TextUtils.indexOf("", "");
            int i = -11 - KeyEvent.normalizeMetaState(0);
            short s = (short) (TextUtils.getOffsetAfter("", 0) - 15);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int i1 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1177550876;
            int i2 = -915085538 + KeyEvent.keyCodeFromString("");
            Object[] out = new Object[1];
            decodeTableString(b, i, s, i1, i2, out);
            // The AAD is encoded through the SDK's Base64 helper with a charset whose name is
            // decoded here; the encoded bytes, not the raw AAD, enter both the MAC input and its
            // length field.
            byte[] encodedAad = Base64.get(Charset.forName(((String) out[0]).intern())).encode(aad);
            stream.write(encodedAad);
            stream.write(iv);
            stream.write(ciphertext);
            // The order matters because the tag verifies only if encrypt and decrypt assemble the
            // same sequence. Example: 20 encoded AAD bytes append the 8 bytes 00 00 00 00 00 00 00
            // A0, which is 160 bits.
            stream.write(lengthBytes(encodedAad.length));
        } catch (IOException e) {
            // write(byte[]) is declared to throw IOException, and any such failure surfaces as
            // SdkRuntimeError.CRYPTO_FAILURE.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int branchState = ContentEncryptionAlgorithm.branchState;
        int i = branchState + 13;
        branchMirror = i % 128;
        int i1 = i % 2;
        int i2 = branchState + 119;
        branchMirror = i2 % 128;
        if (i2 % 2 == 0) {
            stream.toByteArray();
            throw null;
        }
        return stream.toByteArray();
    }

    /**
     * Returns length × 8 as an 8-byte long in big-endian order, the ByteBuffer default; for
     * example, 16 gives 128 in the last byte and zeros before it.
     */
    private static byte[] lengthBytes(int length) {
        int i1 = branchState + 75;
        branchMirror = i1 % 128;
        int i2 = i1 % 2;
        byte[] array = ByteBuffer.allocate(8).putLong(length << 3).array();
        int i3 = branchState + 95;
        branchMirror = i3 % 128;
        int i4 = i3 % 2;
        return array;
    }

    // Decodes an embedded string from the byte or short table; the result goes to out[0].
    private static void decodeTableString(byte xorMask, int lengthKey, short shift, int offset, int seed,
            Object[] out) {
        TableCursor cursor = new TableCursor();
        StringBuilder builder = new StringBuilder();
        // The length comes from MaliciousApps.p on lengthKey and tableLengthKey. A result of -1
        // means the length is read from the table at an index computed from offset, and i3 then
        // moves the start position by one.
        int length = MaliciousApps.p(lengthKey, tableLengthKey);
        int i3;
        if (length == -1) {
            i3 = 1;
        } else {
            i3 = 0;
        }
        if (i3 != 0) {
            int i4 = tableParity + 83;
            tableState = i4 % 128;
            int i5 = i4 % 2;
            // byteTable is used whenever it is non-null; shortTable is read only when byteTable is
            // null.
            byte[] table = ContentEncryptionAlgorithm.byteTable;
            if (table != null) {
                int size = table.length;
                byte[] bs = new byte[size];
                for (int i6 = 0; i6 < size; i6++) {
                    bs[i6] = DeviceParameterResult.Success.DoubleValue.transformByte(table[i6]);
                }
                int i6 = tableState + 111;
                tableParity = i6 % 128;
                table = bs;
            }
            if (table != null) {
                int i6 = tableParity + 31;
                tableState = i6 % 128;
                byte b1;
                long l;
                if (i6 % 2 != 0) {
                    b1 = (byte) (int) (ContentEncryptionAlgorithm.byteTable[MaliciousApps.p(offset,
                            tableOffsetKey)] ^ 0x6530cdf86fdd88acL);
                    l = tableLengthKey / 7291554263625205932L;
                } else {
                    b1 = (byte) (int) (ContentEncryptionAlgorithm.byteTable[MaliciousApps.p(offset,
                            tableOffsetKey)] ^ 0x6530cdf86fdd88acL);
                    l = tableLengthKey ^ 0x6530cdf86fdd88acL;
                }
                length = (byte) (b1 + (int) l);
            } else {
                length = (short) ((short) (int) (shortTable[(int) (tableOffsetKey ^ 0x6530cdf86fdd88acL)
                        + offset] ^ 0x6530cdf86fdd88acL) + (int) (tableLengthKey ^ 0x6530cdf86fdd88acL));
            }
        }
        // A length of zero or below leaves the builder empty, so an empty string is returned.
        if (length > 0) {
            // Characters are read backwards from this start position, and each entry becomes a
            // difference added to the previous character.
            cursor.offset = offset + length - 2 + (int) (tableOffsetKey ^ 0x6530cdf86fdd88acL) + i3;
            ((StringBuilder) SdkIdentifier.Companion.q(cursor, seed, tableSeed, builder))
                    .append(cursor.current);
            // The first character comes from the cursor.current left by SdkIdentifier.Companion.q,
            // and each later char is previous + ((entry + shift) ^ xorMask), truncated to char.
            cursor.previous = cursor.current;
            byte[] table = ContentEncryptionAlgorithm.byteTable;
            if (table != null) {
                int i4 = tableParity + 15;
                tableState = i4 % 128;
                int i5 = i4 % 2;
                int size = table.length;
                byte[] bs = new byte[size];
                for (int i6 = 0; i6 < size; i6++) {
                    bs[i6] = (byte) (int) (table[i6] ^ 0x6530cdf86fdd88acL);
                }
                table = bs;
            }
            int i4 = table != null ? 1 : 0;
            cursor.count = 1;
            // count starts at 1 because the first char is already appended, so the loop adds
            // length − 1 more. Example: length 3, first char 'a' (97), and differences 1 then 2
            // give "abd".
            while (cursor.count < length) {
                if (i4 != 0) {
                    int i5 = tableState + 53;
                    tableParity = i5 % 128;
                    int i6 = i5 % 2;
                    byte b1 = (byte) (int) (ContentEncryptionAlgorithm.byteTable[cursor.offset--]
                            ^ 0x6530cdf86fdd88acL);
                    cursor.current = (char) (cursor.previous + ((byte) (b1 + shift) ^ xorMask));
                } else {
                    short s1 = (short) (int) (shortTable[cursor.offset--] ^ 0x6530cdf86fdd88acL);
                    cursor.current = (char) (cursor.previous + ((short) (s1 + shift) ^ xorMask));
                }
                builder.append(cursor.current);
                cursor.previous = cursor.current;
                cursor.count++;
            }
        }
        out[0] = builder.toString();
    }

    /**
     * Must run before decodeKeystreamString; the static initializer calls it before anything else.
     */
    static void initKeystreamMasks() {
        keystreamMaskInt = 660874813;
        keystreamMaskChar = '\u263d';
        keystreamMaskLong = 1614952152212692094L;
    }

    /**
     * The cast to T is unchecked and erased, and T is inferred as RuntimeException at the call
     * sites, so any Throwable, checked ones included, propagates unchanged. The RuntimeException
     * return type lets callers write throw rethrow(...) and satisfy the compiler's reachability
     * checks.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
