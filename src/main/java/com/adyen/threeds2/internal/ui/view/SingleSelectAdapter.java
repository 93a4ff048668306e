/*
 * Supplies SelectChallengeView with single-select rows. SelectAdapter.bind calls createHolder once
 * per option, and createHolder packs this adapter and the parent into an array for the static
 * inflateHolder. inflateHolder inflates the single-select row layout and wraps it in a
 * SingleSelectViewHolder, whose listener unchecks the other rows. Each call also recomputes
 * compatState from nextState; the returned holder does not depend on either.
 */
package com.adyen.threeds2.internal.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class SingleSelectAdapter extends SelectChallengeView.SelectAdapter {
    // Obfuscation counters updated on each holder creation.
    private static int compatState;
    private static int nextState = 1;
    /**
     * Set once by the constructor; inflateHolder needs it to create the inner holder class.
     */
    private SelectChallengeView selectChallengeView;

    /**
     * Builds one single-select row. The row is inflated against the parent for its layout params
     * but not attached, because the caller adds it.
     */
    public static Object inflateHolder(final Object[] args, final int key, final int negatedKey, final int identityHash) {
        SingleSelectAdapter adapter = (SingleSelectAdapter) args[0];
        ViewGroup viewGroup = (ViewGroup) args[1];
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a3ds2_view_single_select_item, viewGroup, false);
        // The holder is an inner class of SelectChallengeView, so it must be created through the
        // outer instance saved by the constructor.
        SelectChallengeView.SingleSelectViewHolder singleSelectViewHolder = adapter.selectChallengeView.new SingleSelectViewHolder(view);
        int i = nextState;
        // (i & 25) + (i | 25) equals i + 25. From the initial 1 this gives 26.
        int i2 = (i & 25) + (i | 25);
        // No shown code writes nextState after its initializer, so every call stores 26 % 128 =
        // 26.
        compatState = i2 % 128;
        return singleSelectViewHolder;
    }

    SingleSelectAdapter(final SelectChallengeView selectChallengeView, final List challengeInfoOptions) {
        // SelectAdapter is an inner class, so its constructor needs the enclosing
        // SelectChallengeView. The raw List becomes the option list, one row per entry.
        selectChallengeView.super(challengeInfoOptions);
        // Keeps the outer view so the static inflateHolder can reach it through args[0].
        this.selectChallengeView = selectChallengeView;
    }

    @Override
    final SelectChallengeView.ItemViewHolder createHolder(final ViewGroup viewGroup) {
        return (SelectChallengeView.ItemViewHolder) inflateHolder(new Object[]{this, viewGroup}, 1053563752,
                -1053563752, System.identityHashCode(this));
    }
}
