/*
 * Pairs each refused kind of input with a fixed message. Each constant can be turned into an
 * InvalidInputException, with or without a cause.
 */
package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.exception.InvalidInputException;

/**
 * Input an app gave that the SDK refuses.
 */
public enum InputError {
    INVALID_COLOR("The colour is no hex colour code (#RRGGBB or #AARRGGBB)."),
    UNKNOWN_DIRECTORY_SERVER("No keys were configured for this directory server."),
    UNSUPPORTED_MESSAGE_VERSION("The message version is not supported."),
    MISSING_CHALLENGE_PARAMETER("A challenge parameter is missing.");

    private final String message;

    InputError(String message) {
        this.message = message;
    }

    public InvalidInputException toInvalidInputException() {
        // Delegates to the other overload with a null cause.
        return toInvalidInputException(null);
    }

    public InvalidInputException toInvalidInputException(Throwable cause) {
        // The enum's fixed message is always used, and no caller text is added.
        return new InvalidInputException(message, cause);
    }
}
