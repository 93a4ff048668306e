/*
 * Pairs each runtime error with a ResultCode and a default message. Each constant builds the
 * RuntimeErrorEvent reported to the app, using the code's numeric value and Base64 additional
 * details derived from the code.
 */
package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl;
import com.adyen.threeds2.internal.result.AdditionalDetailsUtilsKt;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * Errors in a challenge that are no protocol error, reported to the app as a runtime error.
 */
public enum RuntimeError {
    MESSAGE_VERSIONS_MISMATCH(ResultCode.MISMATCHING_MESSAGE_VERSION, "The message versions of request and response differ."),
    MESSAGE_INDICES_MISMATCH(ResultCode.MISMATCHING_COUNTERS, "The message counters of request and response differ."),
    UNKNOWN(ResultCode.UNKNOWN, "An unknown error occurred.");

    private final ResultCode resultCode;

    private final String message;

    RuntimeError(ResultCode resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public RuntimeErrorEvent toRuntimeErrorEvent() {
        return toRuntimeErrorEvent(message);
    }

    /**
     * Uses the caller's detail text in place of the fixed message. The code and the additional
     * details still come from this constant.
     */
    public RuntimeErrorEvent toUnknownRuntimeErrorEvent(String detail) {
        return toRuntimeErrorEvent(detail);
    }

    /**
     * Both public methods end here. The additional details are built from the result code alone,
     * with the three other arguments null.
     */
    private RuntimeErrorEvent toRuntimeErrorEvent(String errorMessage) {
        return new RuntimeErrorEventImpl(resultCode.getCode(), errorMessage,
                AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(resultCode, null, null, null));
    }
}
