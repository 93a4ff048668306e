/*
 * Holds the JWE initialization vector, built from raw bytes or from base64url text. The text
 * constructor may throw a challenge exception and passes JsonWebComponent the JWE header result
 * code, like the other JWE parts.
 */
package com.adyen.threeds2.internal.jose.jwe;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * Represents the JSON Web Encryption (JWE) initialization vector part.
 */
public final class JWEInitializationVector extends JsonWebComponent {

    JWEInitializationVector(final byte[] binary) {
        super(binary);
    }

    JWEInitializationVector(final String base64Encoded) throws ThreeDS2ChallengeException {
        super(base64Encoded, ResultCode.JWE_HEADER_NOT_BASE64URL_ENCODED);
    }
}
