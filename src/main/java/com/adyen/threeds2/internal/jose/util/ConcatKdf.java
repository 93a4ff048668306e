package com.adyen.threeds2.internal.jose.util;

import android.view.View;

import decoding.support.IndexCounter;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Derives keying material with the concatenation key derivation function.
 */
public final class ConcatKdf {
    private static int decoderState;
    private static int decoderSeed = 1;
    private static int flowState;
    private static int flowSeed = 1;
    private static long decodeKey = 2845785751086727871L;
    private static char[] encodedChars = {};

    /**
     * Derive a key for shared secret
     *
     * @param shared - The shared secret
     * @param keyBitSize the key bit length to be returned
     * @param partyUInfo the party u information to be included
     * @param partyVInfo the party v information to be included
     * @param algorithmId the algorithm identifier
     * @return The key
     */
    public static byte[] deriveKeyForSharedSecret(final byte[] shared, final int keyBitSize, final String partyUInfo,
            final String partyVInfo, final String algorithmId) {
        final byte[] counter = encodeInt(1);
        final byte[] partyU = encodeLengthPrefixed(partyUInfo);
        final byte[] partyV = encodeLengthPrefixed(partyVInfo);
        final byte[] algorithm = encodeLengthPrefixed(algorithmId);
        final byte[] suppPubInfo = encodeInt(keyBitSize);
        final byte[] suppPrivInfo = new byte[0];

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(counter);
            os.write(shared);
            os.write(partyU);
            os.write(partyV);
            os.write(algorithm);
            os.write(suppPubInfo);
            os.write(suppPrivInfo);
        } catch (final IOException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int next = flowSeed + 17;
        flowState = next % 128;

        final MessageDigest digest;
        try {
            final char keyChar = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
            final int length = 7 - View.MeasureSpec.getMode(0);
            final int offset = android.os.Process.myPid() >> 22;
            final Object[] result = new Object[1];
            decodeString(keyChar, length, offset, result);
            digest = MessageDigest.getInstance(((String) result[0]).intern());
        } catch (final NoSuchAlgorithmException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }

        next = flowSeed + 63;
        flowState = next % 128;
        final byte[] derived;
        if (next % 2 != 0) {
            digest.update(os.toByteArray());
            derived = Arrays.copyOf(digest.digest(), keyBitSize + 67);
        } else {
            digest.update(os.toByteArray());
            derived = Arrays.copyOf(digest.digest(), keyBitSize / 8);
        }
        return derived;
    }

    /**
     * Decodes an obfuscated string and stores it in the first slot of the result array.
     *
     * @param keyChar key character used for decoding
     * @param length length of the decoded string
     * @param offset offset into the encoded characters
     * @param result receives the decoded string
     */
    private static void decodeString(final char keyChar, final int length, final int offset, final Object[] result) {
        final IndexCounter counter = new IndexCounter();
        final long[] codes = new long[length];
        counter.index = 0;
        int next = decoderSeed + 11;
        decoderState = next % 128;
        while (counter.index < length) {
            codes[counter.index] = GetInstallerPackageName.Companion.n(
                    NoEntryChallengeInput.k(encodedChars[counter.index + offset]), counter.index, decodeKey,
                    keyChar);
            CancelledChallengeInput.advance(counter, counter);
        }
        final char[] cs = new char[length];
        counter.index = 0;
        while (counter.index < length) {
            next = decoderSeed + 81;
            decoderState = next % 128;
            cs[counter.index] = (char) (int) codes[counter.index];
            CancelledChallengeInput.advance(counter, counter);
        }
        result[0] = new String(cs);
    }

    /**
     * Encodes a string as its UTF-8 bytes prefixed with their four-byte length; null is treated as empty.
     *
     * @param str the string to be mapped
     * @return the bytes used for the string
     */
    private static byte[] encodeLengthPrefixed(final String str) {
        int next = flowState + 11;
        flowSeed = next % 128;
        final String value = str == null ? "" : str;
        final byte[] bytes = value.getBytes(Charsets.UTF_8);

        final byte[] prefixed = ByteBuffer.allocate(4 + bytes.length)
                .putInt(bytes.length)
                .put(bytes)
                .array();
        next = flowSeed + 35;
        flowState = next % 128;
        return prefixed;
    }

    /**
     * encode the int
     * @param value the int to be encoded
     * @return the bytes used for the encoded int
     */
    private static byte[] encodeInt(final int value) {
        final byte[] intBytes;
        int next = flowState + 75;
        flowSeed = next % 128;
        if (!(next % 2 == 0)) {
            intBytes = ByteBuffer.allocate(4)
                    .putInt(value)
                    .array();
        } else {
            intBytes = ByteBuffer.allocate(2)
                    .putInt(value)
                    .array();
        }
        next = flowState + 115;
        flowSeed = next % 128;
        return intBytes;
    }

    private ConcatKdf() {
        throw new NoConstructorException();
    }
}
