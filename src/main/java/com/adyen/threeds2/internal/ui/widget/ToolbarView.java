/*
 * The bar above a challenge, with a title and a cancel button that can both be styled. The cancel
 * click goes to the one ToolbarListener set through setToolbarListener. Setting another listener
 * replaces it, and null makes the button do nothing.
 */
package com.adyen.threeds2.internal.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adyen.threeds2.R;

/**
 * The bar above a challenge: a title and a cancel button.
 */
public final class ToolbarView extends LinearLayout {

    private final TextView titleView;
    private final Button cancelButton;
    private ToolbarListener toolbarListener;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.a3ds2_widget_toolbar, this);
        titleView = findViewById(R.id.textView_title);
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(view -> {
            // Read at click time, so a listener set after construction is used, and a click with
            // none set is ignored.
            if (toolbarListener != null) {
                toolbarListener.onCancelPressed();
            }
        });
    }

    public void setToolbarListener(ToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setCancelButtonTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    public void setCancelButtonTextTypeface(Typeface typeface) {
        cancelButton.setTypeface(typeface);
    }

    public void setTitleFontSize(int fontSize) {
        // TextView.setTextSize with one argument uses scaled pixels, so the size follows the
        // user's font scale.
        titleView.setTextSize(fontSize);
    }

    /**
     * Implemented by whoever handles cancel; it receives the tap on the cancel button.
     */
    public interface ToolbarListener {

        void onCancelPressed();
    }
}
