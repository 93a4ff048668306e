/*
 * Holds the JWE encrypted key part, built from bytes or from base64url text. Unlike the other JWE
 * parts, the byte constructor accepts null and stores an empty array instead. The text constructor
 * reports bad input with the JWE header result code.
 */
package com.adyen.threeds2.internal.jose.jwe;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * Represents the JSON Web Encryption (JWE) encrypted key part.
 */
public final class JWEEncryptedKey extends JsonWebComponent {

    /**
     * A {@code null} key, as with direct key agreement, gives the empty part.
     */
    JWEEncryptedKey(final byte[] binary) {
        super(binary != null ? binary : new byte[0]);
    }

    JWEEncryptedKey(final String base64Encoded) throws ThreeDS2ChallengeException {
        super(base64Encoded, ResultCode.JWE_HEADER_NOT_BASE64URL_ENCODED);
    }
}
