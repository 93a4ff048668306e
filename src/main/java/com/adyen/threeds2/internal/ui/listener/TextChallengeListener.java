/*
 * Adds to the shared callbacks a way to submit a text or select entry, or to submit with no entry,
 * each with the whitelisting choice.
 */
package com.adyen.threeds2.internal.ui.listener;

/**
 * Receives the entry of a text or select challenge, with the whitelisting choice (null when the
 * screen offered none).
 */
public interface TextChallengeListener extends ChallengeListener {

    void submitTextChallenge(String challengeDataEntry, String whitelistingDataEntry);

    /**
     * SelectChallengeView calls this instead of submitTextChallenge when no option is checked.
     */
    void submitNoInput(String whitelistingDataEntry);
}
