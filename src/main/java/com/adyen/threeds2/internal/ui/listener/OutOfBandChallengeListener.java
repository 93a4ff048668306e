package com.adyen.threeds2.internal.ui.listener;

/**
 * Receives what the cardholder does on an out-of-band challenge screen.
 */
public interface OutOfBandChallengeListener extends ChallengeListener {
    /**
     * The cardholder says the authentication in the out-of-band app is done.
     */
    void submitOutOfBandChallenge(String whitelistingDataEntry);

    /**
     * No app could be opened at the challenge's out-of-band app URL.
     */
    void submitOobAppUrlFailed();
}
