/*
 * Splits a combined key into an HMAC key and an AES key, sized from the algorithm. It also keeps a
 * copy of the whole key.
 */
package com.adyen.threeds2.internal.jose.jwa.contentencryption;

import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A content encryption key of an AES-CBC-HMAC algorithm: the first half is the MAC key, the second
 * half the encryption key (RFC 7518, section 5.2.2.1).
 */
public final class ContentEncryptionKey {

    private final byte[] encoded;
    private final SecretKey hmacKey;
    private final SecretKey aesKey;

    public ContentEncryptionKey(ContentEncryptionAlgorithm algorithm, byte[] key) {
        // Dividing the bit size by 16 gives half the length in bytes. For 256 bits that is 256 /
        // 16 = 16, so bytes 0..15 form the HMAC key and 16..31 the AES key.
        int half = algorithm.getKeyBitSize() / 16;
        // The key must hold at least two halves, otherwise the SecretKeySpec constructor throws.
        encoded = key.clone();
        hmacKey = new SecretKeySpec(key, 0, half, algorithm.getMacAlgorithm());
        aesKey = new SecretKeySpec(key, half, half, algorithm.getKeyAlgorithm());
    }

    /**
     * Returns a copy of the whole key, MAC key first.
     */
    public byte[] getEncoded() {
        // Callers may wipe the returned array without affecting this key.
        return Arrays.copyOf(encoded, encoded.length);
    }

    public SecretKey getHmacKey() {
        return hmacKey;
    }

    public SecretKey getAesKey() {
        return aesKey;
    }
}
