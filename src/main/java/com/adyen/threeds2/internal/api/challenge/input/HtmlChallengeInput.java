package com.adyen.threeds2.internal.api.challenge.input;

import com.adyen.threeds2.internal.result.MessageField;

/**
 * The form data an HTML challenge posted to the SDK's callback URL.
 */
public final class HtmlChallengeInput extends ChallengeInput {
    public HtmlChallengeInput(String challengeHtmlDataEntry) {
        super(MessageField.CHALLENGE_HTML_DATA_ENTRY.getIdentifier(), challengeHtmlDataEntry);
    }

    @Override
    boolean isValueValid(Object value) {
        return value != null;
    }
}
