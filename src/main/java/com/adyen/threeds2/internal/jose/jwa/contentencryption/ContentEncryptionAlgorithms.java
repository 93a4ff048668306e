/*
 * Holds the single supported content encryption algorithm, A128CBC-HS256, with its key, IV, cipher
 * and MAC parameters, and finds it by its JWA name. Any other name is treated as a crypto failure.
 */
package com.adyen.threeds2.internal.jose.jwa.contentencryption;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

public final class ContentEncryptionAlgorithms {

    /**
     * AES-128 in CBC mode with HMAC SHA-256 truncated to 128 bits (RFC 7518, section 5.2.3).
     */
    public static final ContentEncryptionAlgorithm A128CBC_HS256 = new ContentEncryptionAlgorithm() {
        @Override
        public String getName() {
            return "A128CBC-HS256";
        }

        @Override
        public String getKeyAlgorithm() {
            return "AES";
        }

        @Override
        public int getKeyBitSize() {
            // This is the combined size of 128 bits for the HMAC key and 128 bits for the AES key;
            // ContentEncryptionKey splits it in half.
            return 256;
        }

        @Override
        public int getIvByteSize() {
            // The IV is one AES block.
            return 16;
        }

        @Override
        public String getCipherTransformation() {
            return "AES/CBC/PKCS5Padding";
        }

        @Override
        public String getMacAlgorithm() {
            return "HmacSHA256";
        }

        @Override
        public int getMacByteSize() {
            // This is the tag length, 16 of the 32 bytes that HMAC-SHA-256 produces.
            return 16;
        }
    };

    /**
     * Throwing here blocks instantiation, reflection included.
     */
    private ContentEncryptionAlgorithms() {
        throw new NoConstructorException();
    }

    /**
     * Gets the {@link ContentEncryptionAlgorithm} that has the given JWA "enc" name.
     *
     * @param name the JWA name.
     * @return the matching algorithm.
     */
    public static ContentEncryptionAlgorithm forName(String name) {
        // equals is called on the constant's name, so a null name just fails the match and reaches
        // the exception.
        if (A128CBC_HS256.getName().equals(name)) {
            return A128CBC_HS256;
        }
        // Any name other than "A128CBC-HS256" ends here.
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }
}
