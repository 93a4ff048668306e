/*
 * Gives each internal failure a code and a message. Each constant is turned into an
 * SDKRuntimeException, optionally wrapping a cause.
 */
package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.exception.SDKRuntimeException;

/**
 * Failures inside the SDK, thrown to the app as {@link SDKRuntimeException}.
 */
public enum SdkRuntimeError {
    CRYPTO_FAILURE("1", "A cryptographic operation failed."),
    NOT_INITIALIZED("2", "The service is not initialised."),
    ALREADY_INITIALIZED("3", "The service is already initialised.");

    private final String code;

    private final String message;

    SdkRuntimeError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Delegates with a null cause.
     */
    public SDKRuntimeException toSdkRuntimeException() {
        return toSdkRuntimeException(null);
    }

    public SDKRuntimeException toSdkRuntimeException(Throwable cause) {
        // The argument order is message, then code, then cause.
        return new SDKRuntimeException(message, code, cause);
    }
}
