/*
 * Supplies SelectChallengeView with multi-select rows. SelectAdapter.bind calls createHolder once
 * per option, and createHolder packs this adapter and the parent into an array for the static
 * inflateHolder. inflateHolder inflates the multi-select row layout and wraps it in a
 * MultiSelectViewHolder, created through the SelectChallengeView the constructor kept. Each call
 * also recomputes the static hintState from cancelState; the returned holder does not depend on
 * either.
 */
package com.adyen.threeds2.internal.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class MultiSelectAdapter extends SelectChallengeView.SelectAdapter {
    // Obfuscation counters updated on each holder creation.
    private static int cancelState = 1;
    private static int hintState;
    /**
     * Set once by the constructor; inflateHolder needs it to create the inner holder class.
     */
    private SelectChallengeView selectChallengeView;

    /**
     * Builds one multi-select row. The row is inflated against the parent for its layout params
     * but not attached, because the caller adds it.
     */
    public static Object inflateHolder(final Object[] args, final int key, final int negatedKey, final int identityHash) {
        MultiSelectAdapter adapter = (MultiSelectAdapter) args[0];
        ViewGroup viewGroup = (ViewGroup) args[1];
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a3ds2_view_multi_select_item, viewGroup, false);
        // The holder is an inner class of SelectChallengeView, so it must be created through the
        // outer instance saved by the constructor.
        SelectChallengeView.MultiSelectViewHolder multiSelectViewHolder = adapter.selectChallengeView.new MultiSelectViewHolder(view);
        int i = cancelState;
        // ((i | 121) << 1) - (i ^ 121) equals i + 121. From the initial 1 this gives 122.
        int i2 = ((i | 121) << 1) - (i ^ 121);
        // No shown code writes cancelState after its initializer, so every call stores 122 % 128 =
        // 122.
        hintState = i2 % 128;
        return multiSelectViewHolder;
    }

    MultiSelectAdapter(final SelectChallengeView selectChallengeView, final List challengeInfoOptions) {
        // SelectAdapter is an inner class, so its constructor needs the enclosing
        // SelectChallengeView. The raw List becomes the option list, one row per entry.
        selectChallengeView.super(challengeInfoOptions);
        // Keeps the outer view so the static inflateHolder can reach it through args[0].
        this.selectChallengeView = selectChallengeView;
    }

    @Override
    final SelectChallengeView.ItemViewHolder createHolder(final ViewGroup viewGroup) {
        return (SelectChallengeView.ItemViewHolder) inflateHolder(new Object[]{this, viewGroup}, 1788200039,
                -1788200039, System.identityHashCode(this));
    }
}
