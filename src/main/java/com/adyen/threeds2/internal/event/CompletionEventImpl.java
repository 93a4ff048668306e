/*
 * Holds the SDK transaction id and the transaction status of a completion event, both fixed at
 * construction.
 */
package com.adyen.threeds2.internal.event;

import com.adyen.threeds2.CompletionEvent;

public final class CompletionEventImpl implements CompletionEvent {
    private final String sdkTransactionId;

    private final String transactionStatus;

    /**
     * Both values are stored as given, with no checks.
     */
    public CompletionEventImpl(String sdkTransactionId, String transactionStatus) {
        this.sdkTransactionId = sdkTransactionId;
        this.transactionStatus = transactionStatus;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    @Override
    public String getTransactionStatus() {
        return transactionStatus;
    }

    public static native void advanceCursor(Object first, Object second);

    static {
        System.loadLibrary("");
    }
}
