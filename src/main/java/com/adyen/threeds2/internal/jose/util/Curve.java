/*
 * Maps the JWK curve names to the standard names that JCA expects. Key code can then read "crv"
 * from JSON and pass the matching standard name to key generation.
 */
package com.adyen.threeds2.internal.jose.util;

import com.adyen.threeds2.internal.error.SdkRuntimeError;

/**
 * The elliptic curves of JWK "crv" (RFC 7518, section 6.2.1.1).
 */
public enum Curve {
    P256("P-256", "secp256r1"),
    P384("P-384", "secp384r1"),
    P521("P-521", "secp521r1");

    private final String apiName;
    private final String stdName;

    Curve(String apiName, String stdName) {
        this.apiName = apiName;
        this.stdName = stdName;
    }

    /**
     * Returns the JWK "crv" name, such as P-256.
     */
    public String getApiName() {
        return apiName;
    }

    /**
     * Returns the standard name used by JCA, such as secp256r1.
     */
    public String getStdName() {
        return stdName;
    }

    /**
     * Matches the JWK name exactly, with case. Any other value, null included, raises the crypto
     * failure runtime error instead of returning null.
     */
    public static Curve of(String apiName) {
        for (Curve curve : values()) {
            if (curve.apiName.equals(apiName)) {
                return curve;
            }
        }
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }
}
