/*
 * Checks that ProgressDialogImpl shows its dialog, hides it, reports that dismissal once to its
 * listener, and does not reopen the same dialog when show is called again afterwards.
 */
package com.adyen.threeds2.internal.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogImplTest {

    @Test
    public void showsOnceAndReportsTheDismissal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger dismissals = new AtomicInteger();
        // The listener counts each dismissal it is told about.
        ProgressDialogImpl progress = new ProgressDialogImpl(activity, dialog -> dismissals.incrementAndGet());

        progress.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        progress.hide();
        // Runs pending main-thread work so the dismissal has been delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        progress.show();

        // The second show leaves the first dialog closed.
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissals.get());
    }
}
