package com.adyen.threeds2.internal.jose.jwa.signing;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.util.Arrays;
import java.util.List;

public final class SigningAlgorithms {
    public static final SigningAlgorithm PS256 = new PS256SigningAlgorithm();

    public static final SigningAlgorithm ES256 = new ES256SigningAlgorithm();

    public static final SigningAlgorithm ES512 = new ES512SigningAlgorithm();

    /**
     * Each list limits which names forName accepts; the lists are fixed-size, so add algorithms
     * here.
     */
    public static List<SigningAlgorithm> acsSigningAlgorithms = Arrays.asList(
            PS256,
            ES256
    );

    public static List<SigningAlgorithm> adyenSigningAlgorithms = Arrays.asList(
            ES256,
            ES512
    );

    // region constructor
    private SigningAlgorithms() {
        throw new NoConstructorException();
    }
    // endregion

    /**
     * Gets the {@link SigningAlgorithm} instance that corresponds to the given algorithm JWA name.
     *
     * @param name a String containing an algorithm JWA name
     * @param supportedSignatureAlgorithms the algorithms to search
     * @return the matching {@link SigningAlgorithm} instance
     */
    public static SigningAlgorithm forName(String name, List<SigningAlgorithm> supportedSignatureAlgorithms) {
        // The first algorithm whose name matches wins, so list order decides on duplicates; a null
        // or unknown name matches nothing.
        for (SigningAlgorithm algorithm : supportedSignatureAlgorithms) {
            if (algorithm.getName().equals(name)) {
                return algorithm;
            }
        }

        // A name outside the given list is a crypto failure, even if another list holds it.
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }
}
