/*
 * Checks that UiCustomizationHandler applies a UiCustomization to views while the SDK layouts
 * inflate. customizingInflater routes every view creation through the handler, so inflating a real
 * layout shows which attributes were changed. The first test expects the selection settings on
 * item text, highlighted background and divider; the second expects headings to match a plain
 * inflation when only a selection customization is set.
 */
package com.adyen.threeds2.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.customization.SelectionItemCustomization;
import com.adyen.threeds2.customization.UiCustomization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiCustomizationHandlerTest {

    @Test
    public void selectionCustomizationReachesItemTextBackgroundAndDivider() throws Exception {
        SelectionItemCustomization selection = new SelectionItemCustomization();
        // Blue text, a red highlight and a 5-pixel border are what the assertions below look for.
        selection.setTextColor("#0000ff");
        selection.setHighlightedBackgroundColor("#ff0000");
        selection.setBorderWidth(5);
        UiCustomization customization = new UiCustomization();
        customization.setSelectionItemCustomization(selection);
        LayoutInflater inflater = customizingInflater(new UiCustomizationHandler(customization));

        // A null root is enough for reading the item's text color and background.
        View item = inflater.inflate(R.layout.a3ds2_view_single_select_item, null);
        // Inflated against a LinearLayout without attaching, so the divider gets layout params
        // whose height the handler can set.
        View select = inflater.inflate(R.layout.a3ds2_view_challenge_select, new LinearLayout(inflater.getContext()), false);

        assertEquals(Color.BLUE, ((TextView) item.findViewById(R.id.textView_option)).getCurrentTextColor());
        // The highlight is applied as a red SRC_IN color filter on the background's current
        // drawable.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), item.getBackground().getCurrent().getColorFilter());
        // The border width becomes the divider's height, 5.
        assertEquals(5, select.findViewById(R.id.dividerView_select).getLayoutParams().height);
    }

    @Test
    public void headingsKeepTheirStyleWithoutLabelOrExpandableInfoCustomization() {
        UiCustomization customization = new UiCustomization();
        // Only a selection customization is set, so label and expandable-info settings are absent.
        customization.setSelectionItemCustomization(new SelectionItemCustomization());
        LayoutInflater inflater = customizingInflater(new UiCustomizationHandler(customization));
        LinearLayout parent = new LinearLayout(inflater.getContext());

        View challenge = inflater.inflate(R.layout.a3ds2_view_challenge_native, parent, false);
        inflater.inflate(R.layout.a3ds2_widget_expandable_info_text, parent, true);
        // Inflated from the same themed context but without the handler, to give the reference
        // colors.
        View plain = LayoutInflater.from(inflater.getContext()).inflate(R.layout.a3ds2_view_challenge_native, parent, false);

        // Header and label must keep the colors their layout style gives them.
        for (int id : new int[]{R.id.textView_header, R.id.textView_label}) {
            assertEquals(((TextView) plain.findViewById(id)).getCurrentTextColor(),
                    ((TextView) challenge.findViewById(id)).getCurrentTextColor());
        }
        // The expandable info widget still inflates through the handler and is attached to parent,
        // so its title is found there.
        assertNotNull(parent.findViewById(R.id.textView_title));
    }

    // Creates each view as the SDK's view factory does and hands it to the handler.
    private static LayoutInflater customizingInflater(UiCustomizationHandler handler) {
        // Both inflaters share this theme, so any color difference comes from the handler alone.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Cloned so the factory set next goes on a new inflater; setFactory2 throws if an inflater
        // already has one.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                // Parent-aware calls fall through to the three-argument version.
                return onCreateView(name, viewContext, attrs);
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                try {
                    // Bare tag names get the android.widget. prefix; names with a dot are used as
                    // given.
                    View view = inflater.createView(name, name.contains(".") ? null : "android.widget.", attrs);
                    // The handler sees each created view with its XML attributes before the view
                    // is added to its parent.
                    handler.applyViewAttributes(view, attrs);
                    return view;
                } catch (ClassNotFoundException e) {
                    // createView throws a checked exception that the Factory2 methods cannot
                    // declare, so it is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        return inflater;
    }
}
