/*
 * Holds a JWE header, a content encryption key and an encrypted copy of that key, which the
 * constructor builds from the header's key management algorithm. encrypt and decrypt both use the
 * content encryption algorithm named by this context's header with the same key. destroy clears
 * all three fields, after which isDestroyed reports true; encrypt and decrypt read the header, so
 * they belong before destroy.
 */
package com.adyen.threeds2.internal.jose.jwe;

import com.adyen.threeds2.internal.Destroyable;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionKey;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionResult;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyEncryptionAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithm;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKey;
import com.adyen.threeds2.internal.jose.jwk.RsaJsonWebKey;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * A container for content encryption artifacts that contains the JWE header, the content encryption key, and
 * the encrypted key.
 */
public final class CryptoContext implements Destroyable {

    // region members
    private JWEHeader header;
    /**
     * Shared by encrypt, decrypt and createEncryptedKey; the same key both seals payloads and is
     * wrapped for the recipient.
     */
    private ContentEncryptionKey contentEncryptionKey;
    private JWEEncryptedKey encryptedKey;
    // endregion

    public CryptoContext(
            final JWEHeader header,
            final ContentEncryptionKey contentEncryptionKey,
            final JsonWebKey encryptionKey
    ) {
        final KeyManagementAlgorithm keyManagementAlgorithm = header.getKeyManagementAlgorithm();

        this.header = header;
        // Must be assigned before createEncryptedKey below, which reads this field rather than the
        // parameter.
        this.contentEncryptionKey = contentEncryptionKey;

        this.encryptedKey = this.createEncryptedKey(keyManagementAlgorithm, encryptionKey);
    }

    @Override
    public final void destroy() {
        if (this.header != null) {
            this.header.destroy();
            this.header = null;
        }

        if (this.encryptedKey != null) {
            this.encryptedKey.destroy();
            this.encryptedKey = null;
        }

        if (this.contentEncryptionKey != null) {
            this.contentEncryptionKey = null;
        }
    }

    @Override
    public final boolean isDestroyed() {
        // True only once destroy has cleared every field; a context that never built a key still
        // holds a header, so it reports false.
        return this.header == null
                && this.encryptedKey == null
                && this.contentEncryptionKey == null;
    }

    public final JsonWebEncryption encrypt(final byte[] data) throws GeneralSecurityException {
        final ContentEncryptionAlgorithm encAlg = this.header.getContentEncryptionAlgorithm();
        final byte[] initializationVector = encAlg.createInitializationVector();

        // The raw header bytes are the additional authenticated data, so the authentication tag
        // also covers the header.
        final byte[] aad = this.header.getRaw();

        final ContentEncryptionResult encryptionResult = encAlg.encrypt(this.contentEncryptionKey, initializationVector, data, aad);

        // The JWE parts are built before the IV wipe and the result destroy below.
        final JWEInitializationVector iv = new JWEInitializationVector(initializationVector);
        final JWEEncryptedPayload ciphertext = new JWEEncryptedPayload(encryptionResult.getEncryptedPayload());
        final JWEAuthenticationTag tag = new JWEAuthenticationTag(encryptionResult.getAuthenticationTag());

        // Wipe the local IV and the intermediate encryption result.
        Arrays.fill(initializationVector, (byte) 0);
        encryptionResult.destroy();

        // Each call reuses the one encrypted key made at construction, so every JWE from this
        // context carries the same wrapped key.
        return new JsonWebEncryption(this.header, this.encryptedKey, iv, ciphertext, tag);
    }

    public final byte[] decrypt(final JsonWebEncryption jwe) throws GeneralSecurityException {
        // The algorithm comes from this context's header, but the AAD comes from the incoming
        // JWE's header, so that JWE must match this context's algorithm and key.
        final ContentEncryptionAlgorithm contentEncryptionAlgorithm = this.header.getContentEncryptionAlgorithm();

        final byte[] aad = jwe.getHeader().getRaw();
        final byte[] iv = jwe.getInitializationVector().getRaw();
        final byte[] ciphertext = jwe.getEncryptedPayload().getRaw();
        final byte[] tag = jwe.getAuthenticationTag().getRaw();

        return contentEncryptionAlgorithm.decrypt(this.contentEncryptionKey, iv, ciphertext, aad, tag);
    }

    private JWEEncryptedKey createEncryptedKey(
            final KeyManagementAlgorithm keyManagementAlgorithm,
            final JsonWebKey publicKey
    ) {
        // For any key management algorithm that is not a KeyEncryptionAlgorithm, this stays null
        // and the wrapper holds null.
        byte[] encryptedKey = null;
        if (keyManagementAlgorithm instanceof KeyEncryptionAlgorithm) {
            // Checks the key is an RSA JWK before the cast below.
            JsonWebKey.assertKeyType(publicKey, RsaJsonWebKey.class);
            final KeyEncryptionAlgorithm keyEncryptionAlgorithm = (KeyEncryptionAlgorithm) keyManagementAlgorithm;
            final RSAPublicKey rsaPublicKey = ((RsaJsonWebKey) publicKey).getPublicKeyField();
            encryptedKey = keyEncryptionAlgorithm.encryptKey(this.contentEncryptionKey, rsaPublicKey);
        }

        return new JWEEncryptedKey(encryptedKey);
    }

}
