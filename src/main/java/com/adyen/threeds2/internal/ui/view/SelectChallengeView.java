/*
 * Single or multi select challenge screen. bindChallengeImpl picks an adapter by the challenge's
 * UI type and builds one row per option into the options layout. Each row keeps its SelectInfo and
 * a compound button, and single-select rows uncheck the others when checked. On next, the adapter
 * joins the names of the checked options with commas: an empty result goes to submitNoInput,
 * anything else to submitTextChallenge, each with the whitelisting choice. The inner adapter and
 * holder classes share the enclosing view, so they can only be created through it.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.SelectChallenge;
import com.adyen.threeds2.internal.api.challenge.model.SelectInfo;
import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View that shows a single or multi select challenge. The names of the chosen options, joined by
 * commas, are submitted as the challenge data entry.
 */
public final class SelectChallengeView extends NativeChallengeView {
    private final LinearLayout optionsLayout;
    private final Button nextButton;
    /**
     * Replaced on every bind. onClick reads it only for the next button, which has no click
     * listener before the first bind.
     */
    private SelectAdapter adapter;

    public SelectChallengeView(Context context) {
        this(context, null);
    }

    public SelectChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        optionsLayout = findViewById(R.id.linearLayout_selectOptions);
        nextButton = findViewById(R.id.button_next);
    }

    @Override
    protected int getChallengeLayoutId() {
        return R.layout.a3ds2_view_challenge_select;
    }

    @Override
    protected void bindChallengeImpl(NativeChallenge challenge) {
        final SelectChallenge selectChallenge = (SelectChallenge) challenge;
        final List<SelectInfo> options = selectChallenge.getChallengeSelectInfo();
        // Every type other than MULTI_SELECT gets single-select rows.
        if (selectChallenge.getAcsUiType() == ChallengeType.MULTI_SELECT) {
            adapter = new MultiSelectAdapter(this, options);
        } else {
            adapter = new SingleSelectAdapter(this, options);
        }
        // Clears the rows of an earlier bind before adding the new ones.
        adapter.bind(optionsLayout);
        setInfoLabelFor(optionsLayout.getId());
        nextButton.setText(selectChallenge.getSubmitAuthenticationLabel());
        // Attached here rather than in the constructor, so the next button does nothing before a
        // challenge is bound.
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final TextChallengeListener listener = (TextChallengeListener) getChallengeListener();
        if (listener == null || !view.equals(nextButton)) {
            return;
        }
        // Disabled before submitting so that a second tap cannot submit twice.
        nextButton.setEnabled(false);
        final String selection = adapter.getSelection();
        // No option checked gives "", which is sent as no input.
        if (TextUtils.isEmpty(selection)) {
            listener.submitNoInput(getWhitelistStatus());
        } else {
            listener.submitTextChallenge(selection, getWhitelistStatus());
        }
    }

    /**
     * Builds one row per option; the subclass picks the row layout.
     */
    abstract class SelectAdapter {
        private final List<SelectInfo> options;
        /**
         * Filled by bind in the same order as options, so the selection lists names in option
         * order.
         */
        private final List<ItemViewHolder> holders = new ArrayList<>();

        SelectAdapter(List<SelectInfo> options) {
            this.options = options;
        }

        abstract ItemViewHolder createHolder(ViewGroup viewGroup);

        final void bind(ViewGroup viewGroup) {
            // Clearing the views and the holders together keeps the rows and the list in step when
            // the adapter binds again.
            viewGroup.removeAllViews();
            holders.clear();
            for (SelectInfo option : options) {
                final ItemViewHolder holder = createHolder(viewGroup);
                holder.bind(option);
                viewGroup.addView(holder.itemView);
                holders.add(holder);
            }
        }

        /**
         * Example: with options a, b and c, and a and c checked, the result is "a,c". With nothing
         * checked it is "".
         */
        final String getSelection() {
            final List<String> names = new ArrayList<>();
            for (ItemViewHolder holder : holders) {
                if (holder.button.isChecked()) {
                    names.add(holder.option.getName());
                }
            }
            return TextUtils.join(",", names);
        }

        /**
         * Sets every other button to unchecked. Their listeners then see isChecked false and do
         * nothing, so the calls do not repeat.
         */
        final void uncheckOthers(ItemViewHolder checked) {
            for (ItemViewHolder holder : holders) {
                if (holder != checked) {
                    holder.button.setChecked(false);
                }
            }
        }
    }

    abstract class ItemViewHolder {
        final View itemView;
        final CompoundButton button;
        final TextView textView;
        SelectInfo option;

        ItemViewHolder(View itemView) {
            this.itemView = itemView;
            this.button = itemView.findViewById(R.id.compoundButton_option);
            this.textView = itemView.findViewById(R.id.textView_option);
            // A tap anywhere on the row toggles its button, so the whole row is clickable.
            itemView.setOnClickListener(view -> button.toggle());
        }

        void bind(SelectInfo option) {
            this.option = option;
            // The row shows the option's value, while getSelection submits its name.
            textView.setText(option.getValue());
        }
    }

    final class SingleSelectViewHolder extends ItemViewHolder {

        SingleSelectViewHolder(View itemView) {
            super(itemView);
            // Only checking reacts: unchecking the checked row leaves no option checked, which
            // submits as no input.
            button.setOnCheckedChangeListener((view, isChecked) -> {
                if (isChecked) {
                    adapter.uncheckOthers(this);
                }
            });
        }
    }

    /**
     * Has no listener, so any number of rows can be checked at once.
     */
    final class MultiSelectViewHolder extends ItemViewHolder {

        MultiSelectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
