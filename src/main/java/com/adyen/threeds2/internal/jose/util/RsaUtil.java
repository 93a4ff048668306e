/*
 * Builds RSA public and private keys from a modulus and exponent through a KeyFactory, and
 * generates new 2048-bit key pairs with public exponent F4 (65537). Each method gets its algorithm
 * name from decodeString, which puts the text into slot 0 of a one-element array, and passes that
 * name to the JCA lookup. Any GeneralSecurityException from the lookup, key creation or generator
 * setup is rethrown as the SDK's crypto-failure runtime exception, so callers face no checked
 * exceptions. The class has only static members and its constructor throws.
 */
package com.adyen.threeds2.internal.jose.util;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import decoding.support.PairIndexCounter;

import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Holds RSA specific utility methods.
 *
 */
public final class RsaUtil {
    private static int decoderState;
    private static int decoderSeed = 1;
    /**
     * The four char keys feed decodeString's mixing rounds; initDecoderKeys sets them from the
     * static block before any decoding happens.
     */
    private static char keyOne;
    private static char keyThree;
    private static char keyTwo;
    private static int flowState;
    private static char keyFour;
    private static int flowSeed = 1;

    public static RSAPublicKey createPublicKey(final BigInteger modulus, final BigInteger exponent) {
        final RSAPublicKey publicKey;
        try {
            final Object[] result = new Object[1];
            // Color.green(0) is 0, so the length is 3 and the algorithm name keeps three
            // characters.
            decodeString("",
                    3 - Color.green(0),
                    result);

            final KeyFactory keyFactory = KeyFactory.getInstance(((String) result[0]).intern());
            // The cast relies on the factory for the decoded algorithm returning an RSAPublicKey;
            // a mismatched key type would end in a ClassCastException, which the catch does not
            // handle.
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int next = flowSeed + 21;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return publicKey;

    }

    public static RSAPrivateKey createPrivateKey(final BigInteger modulus, final BigInteger exponent) {

        final RSAPrivateKey privateKey;
        try {
            final Object[] result = new Object[1];
            // resolveSizeAndState(0, 0, 0) yields 0, so three characters are kept here as well.
            decodeString("",
                    3 - View.resolveSizeAndState(0, 0, 0),
                    result);

            final KeyFactory keyFactory = KeyFactory.getInstance(((String) result[0]).intern());
            privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int next = flowState + 49;
        flowSeed = next % 128;
        return privateKey;
    }

    public static KeyPair initKeyPair() {

        final KeyPair pair;
        try {
            final Object[] result = new Object[1];
            decodeString("",
                    (ViewConfiguration.getTapTimeout() >> 16) + 3,
                    result);

            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(((String) result[0]).intern());
            // The spec fixes a 2048-bit modulus and the F4 public exponent, 65537.
            keyPairGenerator.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));

            pair = keyPairGenerator.generateKeyPair();
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int next = flowState + 81;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return pair;
    }


    private RsaUtil() {
        // Throwing here blocks instances even when the private constructor is reached through
        // reflection.
        throw new NoConstructorException();
    }

    /**
     * Decodes an obfuscated string, two characters per round, and stores it in the first slot of values.
     */
    private static void decodeString(final String str,
                                     final int length,
                                     final Object[] values) {
        int next = decoderSeed + 85;
        decoderState = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // The input is processed two characters per block, and the output array has the same
        // length as the input.
        final char[] cs = str != null ? str.toCharArray() : null;
        final PairIndexCounter counter = new PairIndexCounter();
        final char[] cs2 = new char[cs.length];
        counter.index = 0;
        final char[] cs3 = new char[2];
        while (counter.index < cs.length) {
            next = decoderState + 71;
            decoderSeed = next % 128;
            if (next % 2 == 0) {
                cs3[1] = cs[counter.index];
                cs3[0] = cs[counter.index];
            } else {
                cs3[0] = cs[counter.index];
                cs3[1] = cs[counter.index + 1];
            }
            // n restarts at 58224 for each block and drops by 40503 after each of the 16 rounds;
            // as an int it is never masked to 16 bits here.
            int n = 58224;
            for (int j = 0; j < 16; j++) {
                final char right = cs3[1];
                final char left = cs3[0];
                // The right half is mixed first using the left half, keyOne and keyFour, and its
                // new value then drives the left-half update in the same round, so the two steps
                // cannot be swapped.
                final char mixed = PermissionRequestedChecker.h(right,
                        left + n ^ (left << 4) + (char) (int) (keyOne ^ 0x7ccf099184049c05L), left >>> 5,
                        keyFour);
                cs3[1] = mixed;
                cs3[0] = PermissionRequestedChecker.h(cs3[0],
                        mixed + n ^ (mixed << 4) + (char) (int) (keyTwo ^ 0x7ccf099184049c05L), mixed >>> 5,
                        keyThree);
                n -= 40503;
            }
            // Both mixed halves are written to consecutive output slots at the block's position.
            cs2[counter.index] = cs3[0];
            cs2[counter.index + 1] = cs3[1];
            EnabledInputMethods.Companion.advanceBlock(counter, counter);
        }

        // Only the first length characters become the result, so length must not exceed the input
        // length; with three kept, any later characters are dropped.
        final String str2 = new String(cs2, 0, length);
        next = decoderState + 51;
        decoderSeed = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }

        values[0] = str2;
    }

    /**
     * The keys must be in place before decodeString runs, which is why the static block calls this
     * first.
     */
    static void initDecoderKeys() {
        keyOne = '\u2b0e';
        keyFour = '\u2e34';
        keyThree = '\ua4d6';
        keyTwo = '\u62af';
    }

    static {
        initDecoderKeys();

        SystemClock.elapsedRealtimeNanos();
        int next = flowState + 17;
        flowSeed = next % 128;

    }
}
