/*
 * Robolectric tests that bind challenge views to challenges read back from hand-built parcels,
 * drive them with typing, checkbox changes and clicks, and check the listener calls that result.
 * Both listeners add one string per call to the shared calls list, so each test compares the exact
 * order of the calls. Cancel and resend read the same from either listener. JUnit makes a new
 * instance for every test, so the list always starts empty.
 */
package com.adyen.threeds2.internal.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.SelectChallenge;
import com.adyen.threeds2.internal.api.challenge.model.TextChallenge;
import com.adyen.threeds2.internal.ui.listener.OutOfBandChallengeListener;
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeViewsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light);
    private final List<String> calls = new ArrayList<>();
    private final TextChallengeListener listener = new TextChallengeListener() {
        // A null argument joins as the text null, which is what the tests without whitelisting
        // text expect, for example none/null.
        @Override public void submitTextChallenge(String entry, String whitelist) { calls.add(entry + "/" + whitelist); }
        @Override public void submitNoInput(String whitelist) { calls.add("none/" + whitelist); }
        @Override public void cancelChallenge() { calls.add("cancel"); }
        @Override public void resendChallenge() { calls.add("resend"); }
    };
    private final OutOfBandChallengeListener oobListener = new OutOfBandChallengeListener() {
        @Override public void submitOutOfBandChallenge(String whitelist) { calls.add("continue/" + whitelist); }
        @Override public void submitOobAppUrlFailed() { calls.add("app failed"); }
        @Override public void cancelChallenge() { calls.add("cancel"); }
        @Override public void resendChallenge() { calls.add("resend"); }
    };

    // Writes a native challenge the way NativeChallenge.writeToParcel does.
    private static Parcel nativeChallenge(String uiType, String resendLabel, String whitelistingText, String... options) {
        // Writes uiType, then nine strings (the fixed texts, an N, the resend label and four
        // nulls), two null parcelables, the whitelisting text and a Submit label. Any options come
        // last: their count, then for each an int 1, its name and its upper-cased text.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(uiType);
        for (String s : new String[]{"Header", "Info", "Label", "N", resendLabel, null, null, null, null}) {
            parcel.writeString(s);
        }
        parcel.writeParcelable(null, 0);
        parcel.writeParcelable(null, 0);
        parcel.writeString(whitelistingText);
        parcel.writeString("Submit");
        // With no options no count is written, so a text challenge's parcel ends after the Submit
        // label.
        if (options.length > 0) {
            parcel.writeInt(options.length);
            for (String option : options) {
                parcel.writeInt(1);
                parcel.writeString(option);
                parcel.writeString(option.toUpperCase());
            }
        }
        // Rewinds the parcel so that createFromParcel reads from the first field and not from past
        // the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void loadingViewDisablesCancel() {
        // Cancel is disabled right after construction, before any challenge is bound.
        assertFalse(new LoadingChallengeView(context).findViewById(R.id.button_cancel).isEnabled());
    }

    @Test
    public void textViewSubmitsEntryWithWhitelistingAndCancels() {
        TextChallengeView view = new TextChallengeView(context);
        view.bindChallenge(TextChallenge.CREATOR.createFromParcel(nativeChallenge("TEXT", null, "Trust this shop")));
        view.setChallengeListener(listener);

        ((EditText) view.findViewById(R.id.editText_text)).setText("1234");
        ((CompoundButton) view.findViewById(R.id.checkBox_whitelist)).setChecked(true);
        view.findViewById(R.id.button_continue).performClick();
        view.findViewById(R.id.button_cancel).performClick();

        // Continue reports the typed 1234 with Y for the checked box. Cancel is still reported
        // after that, and continue stays disabled once it has been used.
        assertEquals(List.of("1234/Y", "cancel"), calls);
        assertFalse(view.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void emptyTextIsSubmittedAsNoInput() {
        TextChallengeView view = new TextChallengeView(context);
        view.bindChallenge(TextChallenge.CREATOR.createFromParcel(nativeChallenge("TEXT", null, null)));
        view.setChallengeListener(listener);

        view.findViewById(R.id.button_continue).performClick();

        // With nothing typed, continue reports no input, and the missing whitelisting text reaches
        // the listener as null.
        assertEquals(List.of("none/null"), calls);
    }

    @Test
    public void resendButtonShowsOnlyWithItsLabelAndAsksForANewChallenge() {
        TextChallengeView plain = new TextChallengeView(context);
        plain.bindChallenge(TextChallenge.CREATOR.createFromParcel(nativeChallenge("TEXT", null, null)));
        // A null resend label leaves the resend button GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.button_resend).getVisibility());

        TextChallengeView view = new TextChallengeView(context);
        view.bindChallenge(TextChallenge.CREATOR.createFromParcel(nativeChallenge("TEXT", "Send again", null)));
        view.setChallengeListener(listener);
        TextView resend = view.findViewById(R.id.button_resend);
        // The label becomes the button text, and a click asks the listener to resend.
        assertEquals("Send again", resend.getText().toString());
        resend.performClick();

        assertEquals(List.of("resend"), calls);
    }

    @Test
    public void outOfBandViewContinuesManuallyAndReportsAnAppThatCannotOpen() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as with the bankapp link. The open button therefore reports
        // that the app failed to open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        OutOfBandChallengeView view = new OutOfBandChallengeView(context);
        view.bind("Confirm in your bank app", "Open bank app", "bankapp://confirm", "I confirmed");
        view.setChallengeListener(oobListener);

        TextView open = view.findViewById(R.id.button_oobApp);
        assertEquals("Open bank app", open.getText().toString());
        open.performClick();
        view.findViewById(R.id.button_continue).performClick();

        // The failed open comes first, then continue with N as the whitelist value, and after that
        // continue is disabled.
        assertEquals(List.of("app failed", "continue/N"), calls);
        assertFalse(view.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void selectViewsSubmitTheChosenNames() {
        SelectChallengeView multi = selectView("MULTI_SELECT", 0, 2);
        multi.findViewById(R.id.button_next).performClick();
        SelectChallengeView single = selectView("SINGLE_SELECT", 0, 1);
        single.findViewById(R.id.button_next).performClick();

        // Multi-select has rows 0 and 2 checked and reports a,c joined by a comma. Single select
        // has row 0 and then row 1 checked and reports only b, the later choice. Neither has
        // whitelisting text, hence null.
        assertEquals(List.of("a,c/null", "b/null"), calls);
    }

    /**
     * Binds a select challenge with options a, b and c, asserts one row per option, then checks
     * each given row's compound button in the given order.
     */
    private SelectChallengeView selectView(String uiType, int... checked) {
        SelectChallengeView view = new SelectChallengeView(context);
        view.bindChallenge(SelectChallenge.CREATOR.createFromParcel(nativeChallenge(uiType, null, null, "a", "b", "c")));
        view.setChallengeListener(listener);
        LinearLayout options = view.findViewById(R.id.linearLayout_selectOptions);
        assertEquals(3, options.getChildCount());
        for (int index : checked) {
            View row = options.getChildAt(index);
            ((CompoundButton) row.findViewById(R.id.compoundButton_option)).setChecked(true);
        }
        return view;
    }
}
