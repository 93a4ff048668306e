/*
 * Base of the JWE key management algorithms. It holds the JWA "alg" name and produces the content
 * encryption key that a JWE is encrypted with. The header overload draws random bytes sized for
 * the header's "enc" algorithm and passes them to the byte overload. The byte overload also serves
 * for key bytes obtained another way.
 */
package com.adyen.threeds2.internal.jose.jwa.keymanagement;

import com.adyen.threeds2.internal.jose.jwa.JsonWebAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionKey;
import com.adyen.threeds2.internal.jose.jwe.JWEHeader;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKey;

import java.security.SecureRandom;

/**
 * A JWE key management algorithm ("alg"): how the content encryption key is determined.
 */
public class KeyManagementAlgorithm extends JsonWebAlgorithm {

    /**
     * The "alg" value that KeyManagementAlgorithms.forName compares to choose an instance.
     */
    private final String name;

    KeyManagementAlgorithm(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Creates a random content encryption key of the size the header's "enc" algorithm needs.
     *
     * @param header the JWE header.
     * @param key    the recipient's key.
     * @return the new content encryption key.
     */
    public ContentEncryptionKey createContentEncryptionKey(JWEHeader header, JsonWebKey key) {
        ContentEncryptionAlgorithm algorithm = header.getContentEncryptionAlgorithm();
        // Bits are converted to bytes, so a 256-bit key size gives a 32-byte array. The recipient
        // key parameter plays no part in building this random key.
        byte[] bytes = new byte[algorithm.getKeyBitSize() / 8];
        // A new SecureRandom fills every byte on each call, so each call returns a new,
        // independent key.
        new SecureRandom().nextBytes(bytes);
        return createContentEncryptionKey(algorithm, bytes);
    }

    /**
     * Uses the given bytes as the content encryption key.
     *
     * @param algorithm the content encryption algorithm.
     * @param key       the key bytes.
     * @return the content encryption key.
     */
    public ContentEncryptionKey createContentEncryptionKey(ContentEncryptionAlgorithm algorithm, byte[] key) {
        return new ContentEncryptionKey(algorithm, key);
    }
}
