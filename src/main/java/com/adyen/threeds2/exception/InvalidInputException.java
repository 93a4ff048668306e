package com.adyen.threeds2.exception;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }

    // No library load here, so the class itself works; a helper call fails with UnsatisfiedLinkError.
    public static native char mixChar(char value, int key);
}
