/*
 * Wraps an uncancellable alert dialog that shows the progress layout behind show and hide calls,
 * and passes its dismissal on to the listener given at construction. The instance registers itself
 * as the dialog's dismiss listener. Once the dialog is dismissed, the reference is cleared, so
 * later show or hide calls do nothing and one instance serves a single display cycle.
 */
package com.adyen.threeds2.internal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.adyen.threeds2.ProgressDialog;
import com.adyen.threeds2.R;

public final class ProgressDialogImpl implements DialogInterface.OnDismissListener, ProgressDialog {

    private final DialogInterface.OnDismissListener listener;

    private AlertDialog dialog;

    public ProgressDialogImpl(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        listener = dismissListener;

        View view = LayoutInflater.from(activity).inflate(R.layout.a3ds2_widget_progress_dialog, null);

        dialog = new AlertDialog.Builder(activity, R.style.ThreeDS2Theme_ProgressDialog).setView(view)
                .setCancelable(false).create();

        dialog.setOnDismissListener(this);
    }

    @Override
    public final void show() {
        // Copying the field into a local keeps the null check and the call on the same reference,
        // even if onDismiss clears the field in between.
        Dialog dialog = this.dialog;

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public final void hide() {
        AlertDialog dialog = this.dialog;

        if (dialog != null) {
            try {
                // Dismissing after the activity window is gone can throw IllegalArgumentException.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Ignored, the dialog could not be dismissed.
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog = null;

        // Forward to the given listener
        listener.onDismiss(dialogInterface);
    }
}
