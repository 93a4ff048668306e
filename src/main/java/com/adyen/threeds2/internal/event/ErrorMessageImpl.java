/*
 * Holds the four fields of an error message, fixed at construction, and formats them for logging.
 */
package com.adyen.threeds2.internal.event;

import com.adyen.threeds2.ErrorMessage;

public final class ErrorMessageImpl implements ErrorMessage {
    private final String transactionId;

    private final String errorCode;

    private final String errorDescription;

    private final String errorDetails;

    /**
     * Values are stored as given, with no checks.
     */
    public ErrorMessageImpl(String transactionId, String errorCode, String errorDescription, String errorDetails) {
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetails = errorDetails;
    }

    @Override
    public String getTransactionID() {
        return transactionId;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String getErrorDetails() {
        return errorDetails;
    }

    @Override
    public String toString() {
        // For example, code "101", description "Message received invalid" and details "Challenge"
        // give "101 Message received invalid (Challenge)". A null field prints as "null".
        return errorCode + " " + errorDescription + " (" + errorDetails + ")";
    }
}
