/*
 * Callbacks every challenge screen shares, so the cardholder can cancel the challenge or ask for a
 * new one.
 */
package com.adyen.threeds2.internal.ui.listener;

/**
 * Receives what the cardholder does on a challenge screen.
 */
public interface ChallengeListener {

    void cancelChallenge();

    void resendChallenge();
}
