/*
 * A vertical widget: a tappable header with a title and an indicator, above an info text. Tapping
 * the header flips the info between shown and gone, and setExpanded rotates the indicator to
 * match. Title and info are set separately, and the colour setters style the header and the
 * indicator.
 */
package com.adyen.threeds2.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adyen.threeds2.R;

/**
 * A heading that shows or hides its info text when tapped.
 */
public final class ExpandableInfoTextView extends LinearLayout {

    private final View headerView;
    private final TextView titleView;
    private final ImageView indicatorView;
    private final TextView infoView;

    public ExpandableInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.a3ds2_widget_expandable_info_text, this);
        headerView = findViewById(R.id.linearLayout_header);
        titleView = findViewById(R.id.textView_title);
        indicatorView = findViewById(R.id.imageView_indicator);
        infoView = findViewById(R.id.textView_info);
        // The current visibility of the info is the state, so the first tap's effect depends on
        // the visibility the layout gives it.
        headerView.setOnClickListener(view -> setExpanded(infoView.getVisibility() != VISIBLE));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }

    public void setExpanded(boolean expanded) {
        infoView.setVisibility(expanded ? VISIBLE : GONE);
        // A rotation of 180 turns the indicator upside down while the info is shown, and 0
        // restores it.
        indicatorView.setRotation(expanded ? 180 : 0);
    }

    public void setHeaderBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setStateIndicatorColor(int color) {
        indicatorView.setColorFilter(color);
    }
}
