/*
 * Holds the JWS payload part, which is built only from base64url text. The constructor may throw a
 * challenge exception and passes JsonWebComponent the JWS header result code.
 */
package com.adyen.threeds2.internal.jose.jws;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * Represents the JSON Web Signature (JWS) payload part.
 */
public final class JWSPayload extends JsonWebComponent {

    JWSPayload(final String base64Encoded) throws ThreeDS2ChallengeException {
        super(base64Encoded, ResultCode.JWS_HEADER_NOT_BASE64URL_ENCODED);
    }
}
