/*
 * Stand-in for the checkout library's Cash App Pay view (not served): a plain view that
 * the Cash App Pay component layout holds.
 */
package com.adyen.checkout.cashapppay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CashAppPayView extends FrameLayout {

    public CashAppPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
