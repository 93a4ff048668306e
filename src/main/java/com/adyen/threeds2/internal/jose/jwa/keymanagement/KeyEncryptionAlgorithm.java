/*
 * Wraps a content encryption key for a single RSA recipient. encryptKey takes the raw bytes of a
 * ContentEncryptionKey, encrypts them under the recipient's public key with OAEP, and returns the
 * bytes for the JWE encrypted key part. Any JCA failure becomes the SDK's crypto failure runtime
 * error, so callers handle no checked exception.
 */
package com.adyen.threeds2.internal.jose.jwa.keymanagement;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionKey;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Key encryption with RSAES-OAEP using SHA-256 and MGF1 with SHA-256 (RFC 7518, section 4.3).
 */
public final class KeyEncryptionAlgorithm extends KeyManagementAlgorithm {

    /**
     * Package-private, so instances come only from this package, such as the RSA_OAEP_256 constant
     * in KeyManagementAlgorithms.
     */
    KeyEncryptionAlgorithm(String name) {
        super(name);
    }

    /**
     * Encrypts the content encryption key for the holder of the RSA public key.
     *
     * @param key       the content encryption key.
     * @param publicKey the recipient's RSA public key.
     * @return the JWE encrypted key.
     */
    public byte[] encryptKey(ContentEncryptionKey key, RSAPublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            // The transformation string names no digest, so this spec sets both the OAEP digest
            // and the MGF1 digest to SHA-256, with the default empty label, as RSA-OAEP-256
            // requires.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return cipher.doFinal(key.getEncoded());
        } catch (GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }
}
