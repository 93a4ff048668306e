/*
 * One callback for every challenge outcome, each passed to onCompletion as a ChallengeResult.
 */
package com.adyen.threeds2;

public interface ChallengeStatusHandler {
    void onCompletion(ChallengeResult result);
}
