/*
 * The view returned by Transaction.getProgressView, controlled through show and hide.
 */
package com.adyen.threeds2;

public interface ProgressDialog {
    void show();

    void hide();
}
