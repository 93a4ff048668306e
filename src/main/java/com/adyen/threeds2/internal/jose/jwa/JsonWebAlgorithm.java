package com.adyen.threeds2.internal.jose.jwa;

/**
 * An algorithm of the JSON Web Algorithms (JWA) registry, known by its "alg" or "enc" name.
 */
public abstract class JsonWebAlgorithm {

    /**
     * Returns the JWA name of this algorithm.
     *
     * @return the JWA name.
     */
    public abstract String getName();
}
