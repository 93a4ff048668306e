/*
 * Text-entry challenge screen. The constructor caches the input field and the continue button
 * after the superclass setup, and getChallengeLayoutId supplies the text layout. Binding a
 * NativeChallenge casts it to TextChallenge, points the info label at the input, sets the button's
 * submit label and registers this view as its click handler. A click on the continue button
 * disables it and sends the typed text to the TextChallengeListener with the whitelist status, or
 * sends a no-input notice when the field is empty. Two static int fields are stepped by each
 * method as it runs.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.TextChallenge;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener;

/**
 * View that shows a text input challenge.
 */
public final class TextChallengeView extends NativeChallengeView implements View.OnClickListener {
    // Obfuscation counters; an even result on some paths throws.
    private static int hintState = 1;
    private static int nextState;
    /**
     * Looked up once in the constructor and reused by binding and click handling without a null
     * check, so the layout needs both IDs.
     */
    private final Button continueButton;
    private final EditText textInput;

    public TextChallengeView(final Context context) {
        this(context, null);
    }

    public TextChallengeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChallengeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.textInput = findViewById(R.id.editText_text);
        this.continueButton = findViewById(R.id.button_continue);
    }

    @Override
    protected final int getChallengeLayoutId() {
        int i = hintState;
        // (i & 9) + (i | 9) equals i + 9, so with hintState 1 nextState becomes 10.
        int i2 = (i & 9) + (i | 9);
        nextState = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        int i4 = nextState;
        hintState = ((i4 & 65) + (i4 | 65)) % 128;
        return R.layout.a3ds2_view_challenge_text;
    }

    @Override
    protected final void bindChallengeImpl(final NativeChallenge challenge) {
        int i = hintState;
        int i2 = ((i | 31) << 1) - (i ^ 31);
        nextState = i2 % 128;
        // The downcast selects the TextChallenge overload, and any other NativeChallenge subtype
        // fails here with ClassCastException.
        bindChallengeImpl((TextChallenge) challenge);
        int i3 = nextState;
        int i4 = (i3 ^ 61) + ((i3 & 61) << 1);
        hintState = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 83 / 0;
        }
    }

    protected final void bindChallengeImpl(final TextChallenge challenge) {
        int i = hintState;
        int i2 = (((i ^ 28) + ((i & 28) << 1)) - 1) % 128;
        nextState = i2;
        if (i2 % 2 == 0) {
            // The info label is tied to the input's ID, then the button gets the challenge's
            // submit label and this view as its listener, so its clicks reach onClick.
            setInfoLabelFor(this.textInput.getId());
            this.continueButton.setText(challenge.getSubmitAuthenticationLabel());
            this.continueButton.setOnClickListener(this);
            int i3 = nextState;
            int i4 = ((i3 & -8) | (~i3 & 7)) + ((i3 & 7) << 1);
            hintState = i4 % 128;
            if (i4 % 2 == 0) {
                int i5 = 97 / 0;
            }
        } else {
            setInfoLabelFor(this.textInput.getId());
            this.continueButton.setText(challenge.getSubmitAuthenticationLabel());
            this.continueButton.setOnClickListener(this);
            throw null;
        }
    }

    @Override
    public final void bindChallenge(final NativeChallenge challenge) {
        int i = hintState + 79;
        nextState = i % 128;
        super.bindChallenge(challenge);
        int i3 = nextState;
        int i4 = ((i3 | 88) << 1) - (i3 ^ 88) - 1;
        hintState = i4 % 128;
        if (i4 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onClick(final View view) {
        int i = nextState;
        int i2 = (i & 93) + (i | 93);
        hintState = i2 % 128;
        // The superclass handler runs first for every click, before the listener lookup.
        super.onClick(view);
        ChallengeListener challengeListener = getChallengeListener();
        if (i2 % 2 == 0) {
            int i3 = 33 / 0;
        }
        // With no listener attached, a click does nothing beyond the superclass handling.
        if (challengeListener != null) {
            int i4 = nextState;
            int i5 = ((i4 | 23) << 1) - (i4 ^ 23);
            hintState = i5 % 128;
            if (i5 % 2 == 0) {
                view.equals(this.continueButton);
                throw null;
            }
            if (view.equals(this.continueButton)) {
                // Disabled before submitting so a second tap cannot send the answer twice; nothing
                // in this class turns it back on.
                this.continueButton.setEnabled(false);
                String text = this.textInput.getText().toString();
                // TextUtils.isEmpty is true only for a zero-length string, so whitespace-only
                // input such as " " goes to submitTextChallenge, not submitNoInput.
                if (TextUtils.isEmpty(text)) {
                    int i6 = nextState;
                    int i7 = (i6 & 99) + (i6 | 99);
                    hintState = i7 % 128;
                    if (i7 % 2 == 0) {
                        ((TextChallengeListener) getChallengeListener()).submitNoInput(getWhitelistStatus());
                        int i8 = 33 / 0;
                    } else {
                        ((TextChallengeListener) getChallengeListener()).submitNoInput(getWhitelistStatus());
                    }
                    // Returning here skips the final counter update below.
                    return;
                }
                ((TextChallengeListener) getChallengeListener()).submitTextChallenge(text, getWhitelistStatus());
                int i9 = nextState;
                hintState = ((i9 & 21) + (i9 | 21)) % 128;
            }
        }
        // Reached after a text submission, after a click on another view, or when no listener is
        // set.
        int i10 = hintState;
        nextState = (((i10 | 89) << 1) - (i10 ^ 89)) % 128;
    }
}
