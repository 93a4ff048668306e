/*
 * Out-of-band challenge screen: the cardholder authenticates in another app and then presses
 * continue here. bind fills the extra info, the app button and the continue button, and keeps the
 * app URL for later. onClick lets the base class hide the keyboard and handle resend, then either
 * submits the whitelisting choice on continue or tries to open the URL, reporting to the listener
 * when no app can handle it.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.OutOfBandChallenge;
import com.adyen.threeds2.internal.ui.listener.OutOfBandChallengeListener;

/**
 * View that shows an out-of-band challenge: the cardholder authenticates in another app, which a
 * button can open, and then continues here.
 */
public final class OutOfBandChallengeView extends NativeChallengeView {
    private final TextView addInfoView;
    private final Button oobAppButton;
    private final Button continueButton;
    /**
     * Saved by bind and read only when the app button is clicked. Null or empty values never reach
     * Uri.parse, because bind hides the button for them.
     */
    private String oobAppUrl;

    public OutOfBandChallengeView(Context context) {
        this(context, null);
    }

    public OutOfBandChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutOfBandChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addInfoView = findViewById(R.id.textView_addInfo);
        oobAppButton = findViewById(R.id.button_oobApp);
        continueButton = findViewById(R.id.button_continue);
        oobAppButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    protected int getChallengeLayoutId() {
        return R.layout.a3ds2_view_challenge_out_of_band;
    }

    @Override
    protected void bindChallengeImpl(NativeChallenge challenge) {
        // The cast throws ClassCastException if a different native challenge is bound to this
        // screen.
        final OutOfBandChallenge outOfBandChallenge = (OutOfBandChallenge) challenge;
        bind(outOfBandChallenge.getChallengeAddInfo(), outOfBandChallenge.getOobAppLabel(),
                outOfBandChallenge.getOobAppURL(), outOfBandChallenge.getOobContinueLabel());
    }

    /**
     * Every string may be null: empty or null info hides its text, and the app button is hidden
     * when the URL is empty. Labels are set even when their button is hidden.
     */
    void bind(String challengeAddInfo, String oobAppLabel, String oobAppUrl, String oobContinueLabel) {
        addInfoView.setVisibility(TextUtils.isEmpty(challengeAddInfo) ? GONE : VISIBLE);
        addInfoView.setText(challengeAddInfo);
        // The app button shows only when there is an app to open.
        oobAppButton.setVisibility(TextUtils.isEmpty(oobAppUrl) ? GONE : VISIBLE);
        oobAppButton.setText(oobAppLabel);
        this.oobAppUrl = oobAppUrl;
        // The continue button is always shown, whatever its label.
        continueButton.setText(oobContinueLabel);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard and handles resend before the buttons of this screen are checked.
        super.onClick(view);
        final OutOfBandChallengeListener listener = (OutOfBandChallengeListener) getChallengeListener();
        if (listener == null) {
            return;
        }
        if (view.equals(continueButton)) {
            // Disabled before submitting so that a second tap cannot submit twice. No shown code
            // enables it again.
            continueButton.setEnabled(false);
            listener.submitOutOfBandChallenge(getWhitelistStatus());
        } else if (view.equals(oobAppButton)) {
            try {
                // FLAG_ACTIVITY_NEW_TASK allows the start even when the view's context is not an
                // Activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(oobAppUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No installed app can open the URL; the listener is told instead of the exception
                // reaching the caller.
                listener.submitOobAppUrlFailed();
            }
        }
    }
}
