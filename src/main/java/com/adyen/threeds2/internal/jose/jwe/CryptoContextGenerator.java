/*
 * Implemented by JsonWebKeyPair. generateCryptoContext may throw JSONException while it builds the
 * context.
 */
package com.adyen.threeds2.internal.jose.jwe;

import org.json.JSONException;

/**
 * Creates the {@link CryptoContext} for encrypting content to the holder of a key.
 */
public interface CryptoContextGenerator {

    CryptoContext generateCryptoContext() throws JSONException;
}
