/*
 * Unchecked exception that carries an error code string next to its message and cause; errorCode
 * is final and set once in the constructor.
 */
package com.adyen.threeds2.exception;

public class SDKRuntimeException extends RuntimeException {
    private final String errorCode;

    public SDKRuntimeException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
