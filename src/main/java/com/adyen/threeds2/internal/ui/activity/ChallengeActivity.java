/*
 * Hosts the challenge on screen. It shows a loading view, asks TransactionImpl to start the
 * challenge, then swaps in one view for each screen delivered through received. Views report
 * cardholder input back through the listener methods, and submit forwards every input to
 * ThreeDS2ChallengeHandler. Each ending callback reads the app's receiver, ends the challenge,
 * finishes the activity and then notifies that receiver. Only the HTML screen is kept in fields,
 * so onRestart can refresh it.
 */
package com.adyen.threeds2.internal.ui.activity;

import android.os.Bundle;

import com.adyen.threeds2.ChallengeStatusReceiver;
import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.ProtocolErrorEvent;
import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.ChallengeStatusListener;
import com.adyen.threeds2.internal.ThreeDS2ChallengeHandler;
import com.adyen.threeds2.internal.ThreeDS2ServiceInternal;
import com.adyen.threeds2.internal.TransactionImpl;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.ChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.HtmlChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.OutOfBandChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.ResendChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.TextChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.api.challenge.model.HtmlChallenge;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.ui.listener.HtmlChallengeListener;
import com.adyen.threeds2.internal.ui.listener.OutOfBandChallengeListener;
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener;
import com.adyen.threeds2.internal.ui.view.ChallengeView;
import com.adyen.threeds2.internal.ui.view.HtmlChallengeView;
import com.adyen.threeds2.internal.ui.view.LoadingChallengeView;
import com.adyen.threeds2.internal.ui.view.NativeChallengeView;
import com.adyen.threeds2.internal.ui.view.OutOfBandChallengeView;
import com.adyen.threeds2.internal.ui.view.SelectChallengeView;
import com.adyen.threeds2.internal.ui.view.TextChallengeView;

/**
 * Runs the challenge a transaction prepared: the loading screen, then each screen the ACS sends,
 * until the end is reported to the app's receiver.
 */
public final class ChallengeActivity extends BaseActivity
        implements ChallengeStatusListener, TextChallengeListener, HtmlChallengeListener,
        OutOfBandChallengeListener {

    // The HTML challenge on screen, refreshed when the cardholder comes back to it.
    private HtmlChallengeView htmlChallengeView;
    /**
     * Set together with htmlChallengeView on each HTML screen. onRestart reads it only while that
     * view is set.
     */
    private HtmlChallenge htmlChallenge;

    /**
     * Gives the base class the shared service instance that this activity works through.
     */
    @Override
    ThreeDS2ServiceInternal getServiceInternal() {
        return ThreeDS2ServiceInternal.INSTANCE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading view comes first, so the cardholder sees a screen until received delivers
        // the first challenge.
        processing();
        // The challenge starts only on a fresh creation. An activity recreated with saved state
        // skips the start. When startChallenge returns false, the activity closes at once.
        if (savedInstanceState == null && !TransactionImpl.startChallenge(this)) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an HTML screen is refreshed when the activity comes back from being stopped. Native
        // screens stay as they were.
        if (htmlChallengeView != null) {
            htmlChallengeView.refreshChallenge(htmlChallenge);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call the default behaviour, so it never simply closes the screen. It
        // submits a cancel input, and the activity finishes only through end or a failed start.
        cancelChallenge();
    }

    @Override
    public void processing() {
        // Clearing the HTML view here stops onRestart from refreshing a screen that is no longer
        // shown.
        htmlChallengeView = null;
        final LoadingChallengeView view = new LoadingChallengeView(this);
        view.setChallengeListener(this);
        setContentView(view);
    }

    @Override
    public void received(Challenge challenge) {
        // Each case casts to the subtype its UI type goes with. A UI type that is not listed
        // leaves the current view on screen.
        switch (challenge.getAcsUiType()) {
            case TEXT:
                show(new TextChallengeView(this), (NativeChallenge) challenge);
                break;
            // Single and multi select both use SelectChallengeView.
            case SINGLE_SELECT:
            case MULTI_SELECT:
                show(new SelectChallengeView(this), (NativeChallenge) challenge);
                break;
            case HTML:
                // HTML is built here rather than through show, because its view binds an
                // HtmlChallenge and is kept for onRestart.
                final HtmlChallengeView view = new HtmlChallengeView(this);
                view.setChallengeListener(this);
                view.bindChallenge((HtmlChallenge) challenge);
                setContentView(view);
                htmlChallengeView = view;
                htmlChallenge = (HtmlChallenge) challenge;
                break;
            case OUT_OF_BAND:
                show(new OutOfBandChallengeView(this), (NativeChallenge) challenge);
                break;
        }
    }

    private void show(NativeChallengeView view, NativeChallenge challenge) {
        // The listener is set before binding, so the view can report input as soon as it is bound
        // and shown.
        view.setChallengeListener(this);
        view.bindChallenge(challenge);
        setContentView(view);
    }

    @Override
    public void completed(CompletionEvent completionEvent) {
        // end finishes the activity before the receiver is called, so the app's callback runs
        // after the challenge has ended.
        final ChallengeStatusReceiver receiver = end();
        // With no receiver the activity still closes, and only the notification is skipped. The
        // same holds for every ending callback below.
        if (receiver != null) {
            receiver.completed(completionEvent);
        }
    }

    @Override
    public void cancelled() {
        final ChallengeStatusReceiver receiver = end();
        if (receiver != null) {
            receiver.cancelled();
        }
    }

    @Override
    public void timedout() {
        final ChallengeStatusReceiver receiver = end();
        if (receiver != null) {
            receiver.timedout();
        }
    }

    @Override
    public void protocolError(ProtocolErrorEvent protocolErrorEvent) {
        final ChallengeStatusReceiver receiver = end();
        if (receiver != null) {
            receiver.protocolError(protocolErrorEvent);
        }
    }

    @Override
    public void runtimeError(RuntimeErrorEvent runtimeErrorEvent) {
        final ChallengeStatusReceiver receiver = end();
        if (receiver != null) {
            receiver.runtimeError(runtimeErrorEvent);
        }
    }

    // The receiver is read before the challenge is ended, as ending forgets it.
    private ChallengeStatusReceiver end() {
        final ChallengeStatusReceiver receiver = TransactionImpl.getChallengeStatusReceiver();
        // Ending must come after the read above, because ending drops the receiver.
        TransactionImpl.endChallenge();
        // Finishing here means every outcome closes the activity exactly where the receiver is
        // looked up.
        finish();
        return receiver;
    }

    @Override
    public void cancelChallenge() {
        // Cancel, resend and HTML input carry no whitelisting entry, so submit receives null for
        // it.
        submit(new CancelledChallengeInput(), null);
    }

    @Override
    public void resendChallenge() {
        submit(new ResendChallengeInput(), null);
    }

    @Override
    public void submitTextChallenge(String challengeDataEntry, String whitelistingDataEntry) {
        // The empty braces create an anonymous subclass of TextChallengeInput holding the
        // cardholder's entry.
        submit(new TextChallengeInput(challengeDataEntry) { }, whitelistingDataEntry);
    }

    @Override
    public void submitNoInput(String whitelistingDataEntry) {
        submit(new NoEntryChallengeInput(), whitelistingDataEntry);
    }

    @Override
    public void submitHtmlChallenge(String challengeHtmlDataEntry) {
        submit(new HtmlChallengeInput(challengeHtmlDataEntry), null);
    }

    @Override
    public void submitOutOfBandChallenge(String whitelistingDataEntry) {
        // Manual continue sets the continue indicator and leaves the app status null.
        submit(new OutOfBandChallengeInput(OutOfBandChallengeInput.VALUE_OOB_CONTINUE_INDICATOR_MANUAL, null),
                whitelistingDataEntry);
    }

    @Override
    public void submitOobAppUrlFailed() {
        // The reverse pairing: no continue indicator, and an app status saying the OOB app URL
        // failed.
        submit(new OutOfBandChallengeInput(null, OutOfBandChallengeInput.VALUE_OOB_APP_STATUS_OOB_APP_URL_FAILED),
                null);
    }

    private void submit(ChallengeInput input, String whitelistingDataEntry) {
        // Every input goes to the handler singleton together with the whitelisting entry, and the
        // outcome comes back through the listener callbacks above.
        ThreeDS2ChallengeHandler.getInstance().submitChallengeInput(input, whitelistingDataEntry);
    }
}
