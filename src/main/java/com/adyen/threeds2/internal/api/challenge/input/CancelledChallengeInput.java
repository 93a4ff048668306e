/*
 * Fixed answer that marks the challenge as cancelled by pairing the cancel field's identifier with
 * a constant value.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import com.adyen.threeds2.internal.result.MessageField;

/**
 * The cardholder cancelled the challenge.
 */
public class CancelledChallengeInput extends ChallengeInput {
    private static final String VALUE_CARDHOLDER_CANCELLED = "01";

    public CancelledChallengeInput() {
        super(MessageField.CHALLENGE_CANCEL.getIdentifier(), VALUE_CARDHOLDER_CANCELLED);
    }

    /**
     * The value is the fixed constant, so it is always written unless clear() has set it to null.
     */
    @Override
    final boolean isValueValid(Object value) {
        return value != null;
    }

    static {
        System.loadLibrary("");
    }

    public static native void advance(Object first, Object second);
}
