/*
 * Inflates FragmentCashAppPayComponentBinding twice under Robolectric: once with only an inflater,
 * and once attached to a new FrameLayout. For each binding, print shows the root's class, its
 * parent's class or "none", and every public field's view class with its resource name. print
 * finds the fields by reflection, so a field added to the binding shows up here with no change.
 */
package com.adyen.checkout.dropin.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Start of the Cash App Pay binding: inflates the layout without and with a parent and prints the bound views. */
@RunWith(RobolectricTestRunner.class)
public class BindingExample {

    @Test
    public void run() throws IllegalAccessException {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        print("inflate(inflater)", FragmentCashAppPayComponentBinding.inflate(inflater));
        FrameLayout parent = new FrameLayout(context);
        print("inflate(inflater, parent, true)", FragmentCashAppPayComponentBinding.inflate(inflater, parent, true));
    }

    private static void print(String call, FragmentCashAppPayComponentBinding binding) throws IllegalAccessException {
        View parent = (View) binding.getRoot().getParent();
        System.out.println(call + ": root " + binding.getRoot().getClass().getSimpleName()
                + ", parent " + (parent == null ? "none" : parent.getClass().getSimpleName()));
        // getFields lists public fields only, and each value is cast to View. A non-View field
        // therefore throws, and a null one fails at getClass. getResourceName throws
        // Resources.NotFoundException for a view id that has no resource name.
        for (Field field : FragmentCashAppPayComponentBinding.class.getFields()) {
            View view = (View) field.get(binding);
            System.out.println("  " + field.getName() + " = " + view.getClass().getName()
                    + " (" + view.getResources().getResourceName(view.getId()) + ")");
        }
    }
}
