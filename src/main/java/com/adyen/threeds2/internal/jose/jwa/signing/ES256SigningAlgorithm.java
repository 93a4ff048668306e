/*
 * Sets up JWS ES256: the JCA SHA256withECDSA signature, with R and S each 32 bytes.
 */
package com.adyen.threeds2.internal.jose.jwa.signing;

/**
 * ECDSA using P-256 and SHA-256.
 */
final class ES256SigningAlgorithm extends EcdsaSigningAlgorithm {

    ES256SigningAlgorithm() {
        super("ES256", "SHA256withECDSA", 32);
    }
}
