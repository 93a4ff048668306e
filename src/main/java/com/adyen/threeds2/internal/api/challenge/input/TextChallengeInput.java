package com.adyen.threeds2.internal.api.challenge.input;

import com.adyen.threeds2.internal.result.MessageField;

/**
 * What the cardholder entered or selected on a text or select challenge.
 */
public final class TextChallengeInput extends ChallengeInput {
    public TextChallengeInput(String challengeDataEntry) {
        super(MessageField.CHALLENGE_DATA_ENTRY.getIdentifier(), challengeDataEntry);
    }

    @Override
    boolean isValueValid(Object value) {
        return value != null;
    }
}
