/*
 * Adds to the shared cancel and resend callbacks one that carries the data an HTML challenge
 * submits.
 */
package com.adyen.threeds2.internal.ui.listener;

/**
 * Receives the form data an HTML challenge posts to the SDK's callback URL.
 */
public interface HtmlChallengeListener extends ChallengeListener {

    void submitHtmlChallenge(String challengeHtmlDataEntry);
}
