/*
 * Holds the JWE authentication tag, built from raw bytes or from base64url text. The text
 * constructor may throw a challenge exception and passes JsonWebComponent the JWE header result
 * code, the same code every JWE part uses.
 */
package com.adyen.threeds2.internal.jose.jwe;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * Represents the JSON Web Encryption (JWE) authentication tag part.
 */
public final class JWEAuthenticationTag extends JsonWebComponent {

    JWEAuthenticationTag(final byte[] binary) {
        super(binary);
    }

    JWEAuthenticationTag(final String base64Encoded) throws ThreeDS2ChallengeException {
        super(base64Encoded, ResultCode.JWE_HEADER_NOT_BASE64URL_ENCODED);
    }
}
