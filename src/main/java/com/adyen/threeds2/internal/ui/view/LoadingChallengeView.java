/*
 * Loading-state challenge view. Its three constructors all lead to one that runs the ChallengeView
 * setup and then disables the cancel button if the view tree has one.
 * getChallengeContainerLayoutId supplies the loading layout. bindChallenge reads nothing from the
 * challenge and only steps a shared static counter.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;

/**
 * View shown while a challenge is loading. Its cancel button is disabled.
 */
public class LoadingChallengeView extends ChallengeView<Challenge, ChallengeListener> {
    // Obfuscation counters; an even result on some paths throws.
    private static int cancelState;
    /**
     * Starts at 1, while cancelState starts at 0, and each method rewrites one from the other.
     */
    private static int hintState = 1;

    public LoadingChallengeView(final Context context) {
        this(context, null);
    }

    public LoadingChallengeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingChallengeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The lookup runs after super(...), so it finds only views already in the tree; when no
        // cancel button exists the step is skipped.
        final Button cancelButton = findViewById(R.id.button_cancel);
        if (cancelButton != null) {
            cancelButton.setEnabled(false);
        }
    }

    @Override
    protected int getChallengeContainerLayoutId() {
        int i = cancelState;
        // (i & 15) + (i | 15) equals i + 15, so with cancelState 0 hintState becomes 15.
        int i2 = (i & 15) + (i | 15);
        hintState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        int i3 = hintState;
        cancelState = ((i3 & 107) + (i3 | 107)) % 128;
        return R.layout.a3ds2_view_challenge_loading;
    }

    @Override
    public void bindChallenge(final Challenge challenge) {
        int i = cancelState;
        hintState = ((i ^ 105) + ((i & 105) << 1)) % 128;
    }
}
