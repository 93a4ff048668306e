/*
 * Builds a typed holder for the Cash App Pay drop-in fragment layout, with one field per child
 * view the fragment uses. The inflate methods create the layout from its resource and pass the
 * root to bind, which finds each required child by id and either returns a binding or throws.
 * Callers use getRoot as the fragment's content view and the public fields to reach the pay
 * button, the progress bars and the payment-in-progress panel.
 */
package com.adyen.checkout.dropin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import app.cash.paykit.core.ui.CashAppPayLightButton;

import com.adyen.checkout.cashapppay.CashAppPayView;
import com.adyen.checkout.dropin.R;

public final class FragmentCashAppPayComponentBinding implements ViewBinding {

     /**
      * bind casts the view it receives to LinearLayout, so the layout's root must be a
      * LinearLayout or binding fails with a ClassCastException.
      */
     private final LinearLayout rootView;

     public final CashAppPayView cashAppPayView;

     public final NestedScrollView containerComponent;

     public final ConstraintLayout containerPaymentInProgress;

     public final TextView header;

     public final CashAppPayLightButton payButton;

     public final ContentLoadingProgressBar progressBar;

     public final ProgressBar progressBarPaymentInProgress;

     public final TextView textViewPaymentInProgressDescription;

    /**
     * Private, so instances come only from bind, which calls this only after every lookup returned
     * a view; no field of a built binding is null.
     */
    private FragmentCashAppPayComponentBinding(LinearLayout linearLayout, CashAppPayView cashAppPayView,
            NestedScrollView nestedScrollView, ConstraintLayout constraintLayout, TextView textView,
            CashAppPayLightButton cashAppPayLightButton, ContentLoadingProgressBar contentLoadingProgressBar,
            ProgressBar progressBar, TextView textView2) {
        this.rootView = linearLayout;
        this.cashAppPayView = cashAppPayView;
        this.containerComponent = nestedScrollView;
        this.containerPaymentInProgress = constraintLayout;
        this.header = textView;
        this.payButton = cashAppPayLightButton;
        this.progressBar = contentLoadingProgressBar;
        this.progressBarPaymentInProgress = progressBar;
        this.textViewPaymentInProgressDescription = textView2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FragmentCashAppPayComponentBinding inflate(LayoutInflater layoutInflater) {
        // Passes no parent, so the root is returned detached and without layout params from any
        // parent.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentCashAppPayComponentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Always inflates with attach set to false, so the returned view is the layout root rather
        // than the parent; attaching is done separately just below, which means bind receives the
        // root in both cases.
        View inflate= layoutInflater.inflate(R.layout.fragment_cash_app_pay_component, viewGroup,false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each lookup is nested in the one before, so the search stops at the first missing view, and
     * that view's id is the one left in id. For example, if the header view is absent, the four
     * earlier lookups succeed, id ends as R.id.header, and the exception below names header.
     */
    public static FragmentCashAppPayComponentBinding bind(View view) {
        // Holds the id of the view being looked up, so a missing one can be named in the exception
        int id = R.id.cashAppPayView;
        CashAppPayView cashAppPayView = (CashAppPayView) view.findViewById(id);
        if (cashAppPayView!= null) {
            id = R.id.container_component;
            NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(id);
            if (nestedScrollView!= null) {
                id = R.id.container_paymentInProgress;
                ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(id);
                if (constraintLayout!= null) {
                    id = R.id.header;
                    TextView textView = (TextView) view.findViewById(id);
                    if (textView!= null) {
                        id = R.id.payButton;
                        CashAppPayLightButton cashAppPayLightButton = (CashAppPayLightButton) view.findViewById(id);
                        if (cashAppPayLightButton!= null) {
                            id = R.id.progressBar;
                            ContentLoadingProgressBar contentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(id);
                            if (contentLoadingProgressBar!= null) {
                                id = R.id.progressBar_paymentInProgress;
                                ProgressBar progressBar = (ProgressBar) view.findViewById(id);
                                if (progressBar!= null) {
                                    id = R.id.textView_paymentInProgress_description;
                                    TextView textView2 = (TextView) view.findViewById(id);
                                    if (textView2!= null) {
                                        // Reached only when all eight lookups returned non-null
                                        // views.
                                        return new FragmentCashAppPayComponentBinding((LinearLayout) view, cashAppPayView, nestedScrollView, constraintLayout, textView, cashAppPayLightButton, contentLoadingProgressBar, progressBar, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name, so the message shows a
        // readable view name rather than a number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
