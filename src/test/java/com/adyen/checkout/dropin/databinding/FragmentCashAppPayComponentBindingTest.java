/*
 * Checks the generated view binding for the fragment layout under Robolectric. One test inflates
 * the real layout and expects every bound view to be found; the other binds a layout that lacks
 * them and expects the error to name the first required view the binding looks up.
 */
package com.adyen.checkout.dropin.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentCashAppPayComponentBindingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inflateBindsEveryViewOfTheLayout() {
        FrameLayout parent = new FrameLayout(context);
        // attachToRoot is true, so the inflated root is added to parent, which the next assertion
        // checks.
        FragmentCashAppPayComponentBinding binding =
                FragmentCashAppPayComponentBinding.inflate(LayoutInflater.from(context), parent, true);

        assertSame(parent, binding.getRoot().getParent());
        assertNotNull(binding.cashAppPayView);
        assertNotNull(binding.containerComponent);
        assertNotNull(binding.containerPaymentInProgress);
        assertNotNull(binding.header);
        assertNotNull(binding.payButton);
        assertNotNull(binding.progressBar);
        assertNotNull(binding.progressBarPaymentInProgress);
        assertNotNull(binding.textViewPaymentInProgressDescription);
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // The lone TextView has no ID, so no required view can be found and bind fails on its
        // first lookup.
        LinearLayout root = new LinearLayout(context);
        root.addView(new TextView(context));

        NullPointerException error = assertThrows(NullPointerException.class,
                () -> FragmentCashAppPayComponentBinding.bind(root));
        // The message carries the ID's full resource name, package included.
        assertEquals("Missing required view with ID: com.adyen.threeds2:id/cashAppPayView", error.getMessage());
    }
}
