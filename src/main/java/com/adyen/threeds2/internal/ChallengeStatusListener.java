/*
 * Adds two internal callbacks to the challenge receiver: processing started, and challenge
 * received.
 */
package com.adyen.threeds2.internal;

import com.adyen.threeds2.ChallengeStatusReceiver;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;

public interface ChallengeStatusListener extends ChallengeStatusReceiver {
    void processing();

    void received(Challenge challenge);
}
