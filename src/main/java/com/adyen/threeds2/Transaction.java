/*
 * One authentication attempt. getAuthenticationRequestParameters gives the request values.
 * doChallenge runs the challenge on the given activity with a timeout int and reports either
 * through the five ChallengeStatusReceiver callbacks or through one ChallengeStatusHandler; both
 * overloads can throw InvalidInputException, and a bare null as the third argument is ambiguous
 * between them and needs a cast. getProgressView returns a ProgressDialog for an activity.
 */
package com.adyen.threeds2;

import android.app.Activity;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.parameters.ChallengeParameters;

public interface Transaction {
    AuthenticationRequestParameters getAuthenticationRequestParameters();

    void doChallenge(Activity currentActivity, ChallengeParameters challengeParameters,
            ChallengeStatusReceiver challengeStatusReceiver, int timeOut) throws InvalidInputException;

    void doChallenge(Activity currentActivity, ChallengeParameters challengeParameters,
            ChallengeStatusHandler challengeStatusHandler, int timeOut) throws InvalidInputException;

    ProgressDialog getProgressView(Activity currentActivity);

    void close();
}
