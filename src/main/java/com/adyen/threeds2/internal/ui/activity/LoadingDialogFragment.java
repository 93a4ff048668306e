/*
 * Shows the progress layout as a dialog fragment that the user cannot cancel, drawn over a
 * transparent window background instead of the dialog's default one.
 */
package com.adyen.threeds2.internal.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.adyen.threeds2.R;

public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment createInstance() {
        return new LoadingDialogFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // undo the default background drawable for the dialog
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // make it not cancellable
        setCancelable(false);

        // Passing false inflates the view without adding it to the container, leaving the fragment
        // to attach it.
        return inflater.inflate(R.layout.a3ds2_widget_progress_dialog, container, false);
    }

}
