/*
 * A divider whose color is its background and whose thickness is written into the layout height.
 * setThickness keeps the value and reapplies the current params when there are any. The
 * setLayoutParams override writes it into every params object set later, so the thickness holds
 * whether it is set before or after the parent lays the view out.
 */
package com.adyen.threeds2.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal line whose color and thickness can be customised.
 */
public final class DividerView extends View {
    // Applied to the layout params once the view has them; negative keeps the layout's height.
    private int thickness = -1;

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        // Before the view has layout params this is null, and the stored thickness waits for
        // setLayoutParams.
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setLayoutParams(params);
        }
    }

    // A customised divider is created before its parent hands it layout params.
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Zero is applied as a zero height. Only negative values leave the params' own height.
        if (thickness >= 0) {
            params.height = thickness;
        }
        super.setLayoutParams(params);
    }
}
