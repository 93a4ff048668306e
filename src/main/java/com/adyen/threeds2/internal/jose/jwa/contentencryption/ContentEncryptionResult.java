/*
 * Carries the three parts of a content encryption output. destroy zeroes all three held arrays.
 */
package com.adyen.threeds2.internal.jose.jwa.contentencryption;

import java.util.Arrays;

/**
 * The output of a content encryption: initialization vector, ciphertext and authentication tag.
 */
public final class ContentEncryptionResult {

    private final byte[] initializationVector;
    private final byte[] encryptedPayload;
    private final byte[] authenticationTag;

    public ContentEncryptionResult(byte[] initializationVector, byte[] encryptedPayload, byte[] authenticationTag) {
        // Only the IV is cloned. The payload and tag arrays are kept as passed in, and the getters
        // return those same arrays.
        this.initializationVector = initializationVector.clone();
        this.encryptedPayload = encryptedPayload;
        this.authenticationTag = authenticationTag;
    }

    public byte[] getEncryptedPayload() {
        return encryptedPayload;
    }

    public byte[] getAuthenticationTag() {
        return authenticationTag;
    }

    /**
     * Overwrites the held bytes with zeros.
     */
    public void destroy() {
        // The IV zeroed here is this object's own copy. The payload and tag are the caller's
        // arrays, so other holders of them see zeros too.
        Arrays.fill(initializationVector, (byte) 0);
        Arrays.fill(encryptedPayload, (byte) 0);
        Arrays.fill(authenticationTag, (byte) 0);
    }
}
