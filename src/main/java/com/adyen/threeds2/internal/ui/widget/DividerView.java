package com.adyen.threeds2.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal line whose color and thickness can be customised.
 */
public final class DividerView extends View {

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setThickness(int thickness) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = thickness;
            setLayoutParams(params);
        } else {
            setMinimumHeight(thickness);
        }
    }
}
