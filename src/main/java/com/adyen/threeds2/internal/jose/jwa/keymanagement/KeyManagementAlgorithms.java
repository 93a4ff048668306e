/*
 * Registers the three supported key management algorithms as shared constants. forName resolves a
 * header's "alg" string to one of them. The lookup walks a fixed list in order and compares names
 * exactly, with case. An unknown name, or null, raises the crypto failure runtime error rather
 * than returning null.
 */
package com.adyen.threeds2.internal.jose.jwa.keymanagement;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.util.Arrays;
import java.util.List;

public final class KeyManagementAlgorithms {

    /**
     * The shared key is the content encryption key.
     */
    public static final KeyManagementAlgorithm DIRECT = new KeyManagementAlgorithm("dir");

    public static final KeyEncryptionAlgorithm RSA_OAEP_256 = new KeyEncryptionAlgorithm("RSA-OAEP-256");

    /**
     * Elliptic Curve Diffie-Hellman Ephemeral Static key agreement; the agreed key is used directly.
     */
    public static final KeyManagementAlgorithm ECDH_ES = new KeyManagementAlgorithm("ECDH-ES");

    /**
     * This is the only list forName searches. A new constant must also be added here, or forName
     * will never return it.
     */
    private static final List<KeyManagementAlgorithm> ALGORITHMS = Arrays.asList(DIRECT, RSA_OAEP_256, ECDH_ES);

    /**
     * Throwing here blocks any attempt to create an instance. The class only holds constants and a
     * static lookup.
     */
    private KeyManagementAlgorithms() {
        throw new NoConstructorException();
    }

    /**
     * Gets the {@link KeyManagementAlgorithm} that has the given JWA "alg" name.
     *
     * @param name the JWA name.
     * @return the matching algorithm.
     */
    public static KeyManagementAlgorithm forName(String name) {
        for (KeyManagementAlgorithm algorithm : ALGORITHMS) {
            if (algorithm.getName().equals(name)) {
                return algorithm;
            }
        }
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }
}
