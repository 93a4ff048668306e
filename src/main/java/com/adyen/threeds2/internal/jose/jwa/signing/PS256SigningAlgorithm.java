package com.adyen.threeds2.internal.jose.jwa.signing;

/**
 * RSASSA-PSS using SHA-256 and MGF1 with SHA-256 (RFC 7518, section 3.5).
 */
final class PS256SigningAlgorithm extends SigningAlgorithm {

    /**
     * Binds JWS PS256 to the JCA SHA256withRSA/PSS signature. Signing and verifying are inherited
     * unchanged.
     */
    PS256SigningAlgorithm() {
        super("PS256", "SHA256withRSA/PSS");
    }
}
