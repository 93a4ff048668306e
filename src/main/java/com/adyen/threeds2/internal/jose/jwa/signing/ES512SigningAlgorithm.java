/*
 * Sets up JWS ES512: SHA512withECDSA, with R and S each 66 bytes wide.
 */
package com.adyen.threeds2.internal.jose.jwa.signing;

/**
 * ECDSA using P-521 and SHA-512.
 */
final class ES512SigningAlgorithm extends EcdsaSigningAlgorithm {

    ES512SigningAlgorithm() {
        super("ES512", "SHA512withECDSA", 66);
    }
}
