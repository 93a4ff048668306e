package com.adyen.threeds2.internal.jose.jwe;

import android.text.TextUtils;

import obfuscation.strings.KeyStreamState;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;

import java.util.Locale;

/**
 * Represents the JSON Web Encryption (JWE) structure.
 *
 */
public final class JsonWebEncryption {

    private static long cipherSeed;

    private JWEHeader header;
    private JWEEncryptedKey encryptedKey;
    private JWEInitializationVector initializationVector;
    private JWEEncryptedPayload encryptedPayload;
    private JWEAuthenticationTag authenticationTag;

    static {
        initCipherSeed();
    }

    /**
     * Creates a new {@link JsonWebEncryption} instance from its compact serialization representation.
     *
     * @param fiveAspects   the five aspects that comprise a JWE.
     *
     * @return the {@link JsonWebEncryption} instance.
     *
     * @throws ThreeDS2ChallengeException in case one of the aspects cannot be decoded.
     */
    public static JsonWebEncryption fromCompactRepresentation(final String fiveAspects) throws ThreeDS2ChallengeException {
        Object[] separator = new Object[1];
        decodeString("", -1 - TextUtils.indexOf("", '0', 0, 0), separator);
        final String[] aspects = fiveAspects.split(((String) separator[0]).intern());
        if (aspects.length != 5) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
        }

        return new JsonWebEncryption(new JWEHeader(aspects[0]),
                new JWEEncryptedKey(aspects[1]),
                new JWEInitializationVector(aspects[2]),
                new JWEEncryptedPayload(aspects[3]),
                new JWEAuthenticationTag(aspects[4]));
    }

    /**
     * Decodes an obfuscated string constant and stores it in {@code result[0]}.
     */
    private static void decodeString(String encoded, int offset, Object[] result) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        KeyStreamState state = new KeyStreamState();
        char[] chars = KeyStreamState.expand(cipherSeed ^ 0x1e22cd2f140bc253L, input, offset);
        state.index = 4;
        while (state.index < chars.length) {
            state.position = state.index - 4;
            chars[state.index] = ChallengeResult.Cancelled.decodeChar(chars[state.index] ^ chars[state.index % 4],
                    state.position, cipherSeed);
            InitializeResultKt.advance(state, state);
        }
        result[0] = new String(chars, 4, chars.length - 4);
    }

    /**
     * Creates a new instance of this object.
     *
     * @param header                    the {@link JWEHeader}.
     * @param encryptedKey              the {@link JWEEncryptedKey}.
     * @param initializationVector      the {@link JWEInitializationVector}.
     * @param encryptedPayload          the {@link JWEEncryptedPayload}.
     * @param authenticationTag         the {@link JWEAuthenticationTag}.
     */
    JsonWebEncryption(final JWEHeader header,
                      final JWEEncryptedKey encryptedKey,
                      final JWEInitializationVector initializationVector,
                      final JWEEncryptedPayload encryptedPayload,
                      final JWEAuthenticationTag authenticationTag) {
        this.header = header;
        this.encryptedKey = encryptedKey;
        this.initializationVector = initializationVector;
        this.encryptedPayload = encryptedPayload;
        this.authenticationTag = authenticationTag;
    }

    /**
     * Returns the compact serialization representation of this object.
     *
     * @return the compact serialization representation of this object.
     */
    public final String toCompactRepresentation() {
        Object[] format = new Object[1];
        decodeString("", TextUtils.indexOf("", "", 0, 0), format);
        return String.format(Locale.US, ((String) format[0]).intern(), header.toBase64String(), encryptedKey.toBase64String(), initializationVector.toBase64String(), encryptedPayload.toBase64String(), authenticationTag.toBase64String());
    }

    /**
     * Destroys the internal state of this instance.
     */
    public final void destroy() {

        if (header != null) {
            header.destroy();
            header = null;
        }

        if (encryptedKey != null) {
            encryptedKey.destroy();
            encryptedKey = null;
        }

        if (initializationVector != null) {
            initializationVector.destroy();
            initializationVector = null;
        }

        if (encryptedPayload != null) {
            encryptedPayload.destroy();
            encryptedPayload = null;
        }

        if (authenticationTag != null) {
            authenticationTag.destroy();
            authenticationTag = null;
        }
    }

    /**
     * Returns the {@link JWEHeader}.
     *
     * @return the {@link JWEHeader}.
     */
    public final JWEHeader getHeader() {
        return header;
    }

    /**
     * Returns the {@link JWEEncryptedKey}.
     *
     * @return the {@link JWEEncryptedKey}.
     */
    public final JWEEncryptedKey getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * Returns the {@link JWEInitializationVector}.
     *
     * @return the {@link JWEInitializationVector}.
     */
    public final JWEInitializationVector getInitializationVector() {
        return initializationVector;
    }

    /**
     * Returns the {@link JWEEncryptedPayload}.
     *
     * @return the {@link JWEEncryptedPayload}.
     */
    public final JWEEncryptedPayload getEncryptedPayload() {
        return encryptedPayload;
    }

    /**
     * Returns the {@link JWEAuthenticationTag}.
     *
     * @return the {@link JWEAuthenticationTag}.
     */
    public final JWEAuthenticationTag getAuthenticationTag() {
        return authenticationTag;
    }

    static void initCipherSeed() {
        cipherSeed = 8970729167490308971L;
    }
}
