/*
 * Acts as a LayoutInflater.Factory2 that creates views during layout inflation and passes each
 * created view, with its attributes, to UiCustomizationHandler. A name containing a decoded marker
 * string is created exactly as given; any other name is tried with each decoded package prefix in
 * classPrefixes until one yields a view. Every decoded string comes from decodeString, which reads
 * a slice of encodedChars and transforms it with decodeKey and a per-string key; the static
 * initializer runs initDecodeKeys before any decode. The static counters are shared by all
 * instances and change on every call.
 */
package com.adyen.threeds2.internal.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ExpandableListView;

import decoder.support.IndexHolder;

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;

public final class ViewFactory implements LayoutInflater.Factory2 {

    // Counters driving the opaque control-flow checks.
    private static int decodeStateA;
    private static int decodeStateB = 1;
    private static int flowStateA = 1;
    private static int flowStateB;
    /**
     * decodeKey and encodedChars are set by initDecodeKeys and only read by decodeString.
     */
    private static long decodeKey;
    private static char[] encodedChars;
    // Package prefixes tried for unqualified view class names.
    private final static String[] classPrefixes;
    /**
     * Supplies the LayoutInflater used for every view this factory creates.
     */
    private final Window window;
    private final UiCustomizationHandler uiCustomizationHandler;

    public ViewFactory(Window window, UiCustomizationHandler uiCustomizationHandler) {
        this.window = window;
        this.uiCustomizationHandler = uiCustomizationHandler;
        UiCustomizationHandler handler = uiCustomizationHandler;
        // The window background is applied once, at construction, before any view is created.
        handler.applyWindowBackground(window);
    }

    @Override
    public final View onCreateView(String str, Context context, AttributeSet attributeSet) {
        int next = flowStateA + 51;
        flowStateB = next % 128;
        // The parent view plays no part in creation, so the two-argument variant passes null.
        View onCreateView = onCreateView(null, str, context, attributeSet);
        int next2 = flowStateB + 97;
        flowStateA = next2 % 128;
        if (next2 % 2 == 0) {
            throw null;
        }
        return onCreateView;
    }

    @Override
    public final View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        LayoutInflater layoutInflater;
        boolean qualified;
        int next = flowStateB + 27;
        flowStateA = next % 128;
        if (next % 2 == 0) {
            layoutInflater = this.window.getLayoutInflater();
            char key = (char) (40828 % Color.alpha(1));
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int length = elapsedCpuTime < 1L ? -1 : elapsedCpuTime == 1L ? 0 : 1;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(1);
            int offset = degrees > 1.0 ? 1 : degrees == 1.0 ? 0 : -1;
            Object[] out = new Object[1];
            decodeString(key, length, offset, out);
            qualified = str.contains(((String) out[0]).intern());
        } else {
            layoutInflater = this.window.getLayoutInflater();
            // Color.alpha(0) is 0, so key is 40828. length is the sign of the process CPU time,
            // and offset is 0 because zero quarter-seconds convert to 0.0 degrees.
            char key = (char) (40828 - Color.alpha(0));
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int length = elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            int offset = degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1;
            Object[] out = new Object[1];
            decodeString(key, length, offset, out);
            // When the name contains the decoded marker, it goes to createView with no prefix.
            qualified = str.contains(((String) out[0]).intern());
        }
        View view2 = null;
        if (qualified) {
            int next2 = flowStateB + 49;
            flowStateA = next2 % 128;
            try {
                // A null prefix makes createView load the class named by str exactly.
                view2 = layoutInflater.createView(str, null, attributeSet);
            } catch (ClassNotFoundException e) {
                // A missing class with a full name is rethrown as a RuntimeException built as
                // decoded prefix + name + decoded suffix.
                StringBuilder builder = new StringBuilder();
                char messageKey = (char) (MotionEvent.axisFromString("") + 55371);
                float minVolume = AudioTrack.getMinVolume();
                // AudioTrack.getMinVolume() is 0.0, so the prefix spans 31 chars starting at
                // encodedChars[1], because the fling velocity shifted right by 16 is 0.
                int messageLength = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 31;
                int messageOffset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1;
                Object[] prefixOut = new Object[1];
                decodeString(messageKey, messageLength, messageOffset, prefixOut);
                StringBuilder append = builder.append(((String) prefixOut[0]).intern()).append(str);
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                char suffixKey = (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                int suffixLength = TextUtils.indexOf("", "", 0) + 2;
                // Here the key is 0, the length is 2 and the offset is 32, since indexOf of an
                // empty string is 0 and the tap timeout shifted right by 16 is 0.
                int suffixOffset = (ViewConfiguration.getTapTimeout() >> 16) + 32;
                Object[] suffixOut = new Object[1];
                decodeString(suffixKey, suffixLength, suffixOffset, suffixOut);
                throw new RuntimeException(append.append(((String) suffixOut[0]).intern()).toString(), e);
            } catch (InflateException ignored) {
            }
        } else {
            // Prefixes are tried in array order and the first non-null view wins. A failure with
            // one prefix moves on to the next, and if every prefix fails the method returns null.
            for (String prefix : classPrefixes) {
                try {
                    view2 = layoutInflater.createView(str, prefix, attributeSet);
                    if (view2 != null) {
                        break;
                    }
                } catch (ClassNotFoundException ignored) {
                } catch (InflateException ignored) {
                }
            }
        }
        if (view2 != null) {
            int next3 = flowStateB + 49;
            flowStateA = next3 % 128;
            UiCustomizationHandler handler = this.uiCustomizationHandler;
            // Only views created by this factory receive the customized attributes.
            handler.applyViewAttributes(view2, attributeSet);
        }
        return view2;
    }

    static {
        // This must run first, because each decodeString call below reads decodeKey and
        // encodedChars.
        initDecodeKeys();
        char key0 = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
        int length0 = TextUtils.getTrimmedLength("") + 13;
        // The first prefix uses key 0, length 13 and offset 34, because the timeout shifted right
        // by 16 is 0 and a packed position of 0 has type 0.
        int offset0 = ExpandableListView.getPackedPositionType(0L) + 34;
        String[] prefixes = new String[4];
        Object[] out0 = new Object[1];
        decodeString(key0, length0, offset0, out0);
        prefixes[0] = ((String) out0[0]).intern();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        char key1 = (char) (57024 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
        int length1 = TextUtils.indexOf("", '0') + 16;
        // Both index lookups return -1 on an empty string, giving length 15 and offset 47.
        int offset1 = TextUtils.lastIndexOf("", '0') + 48;
        Object[] out1 = new Object[1];
        decodeString(key1, length1, offset1, out1);
        prefixes[1] = ((String) out1[0]).intern();
        char key2 = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 40730);
        int length2 = android.os.Process.getGidForName("") + 16;
        int offset2 = 62 - TextUtils.getCapsMode("", 0, 0);
        Object[] out2 = new Object[1];
        decodeString(key2, length2, offset2, out2);
        prefixes[2] = ((String) out2[0]).intern();
        char key3 = (char) (16090 - Color.green(0));
        int length3 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 12;
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        int offset3 = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 78;
        Object[] out3 = new Object[1];
        decodeString(key3, length3, offset3, out3);
        prefixes[3] = ((String) out3[0]).intern();
        classPrefixes = prefixes;
        int next = flowStateA + 27;
        flowStateB = next % 128;
    }

    /**
     * Decodes encodedChars[offset] through encodedChars[offset + length - 1], so offset + length
     * must not exceed the table size. The first pass turns each char into a long using its index,
     * decodeKey and key, and the second pass narrows each long to a char. Both loops depend on
     * CancelledChallengeInput.advance to move cursor.index forward.
     */
    private static void decodeString(char key, int length, int offset, Object[] out) {
        IndexHolder cursor = new IndexHolder();
        long[] decoded = new long[length];
        cursor.index = 0;
        int next = decodeStateA + 21;
        decodeStateB = next % 128;
        while (cursor.index < length) {
            decoded[cursor.index] = GetInstallerPackageName.Companion.n(NoEntryChallengeInput.k(encodedChars[cursor.index
                    + offset]), cursor.index, decodeKey, key);
            CancelledChallengeInput.advance(cursor, cursor);
        }
        char[] chars = new char[length];
        cursor.index = 0;
        int next2 = decodeStateA + 35;
        decodeStateB = next2 % 128;
        while (cursor.index < length) {
            int step = decodeStateA + 17;
            decodeStateB = step % 128;
            if (step % 2 == 0) {
                chars[cursor.index] = (char) (int) decoded[cursor.index];
                CancelledChallengeInput.advance(cursor, cursor);
                ((Object) null).hashCode();
                throw null;
            }
            chars[cursor.index] = (char) (int) decoded[cursor.index];
            CancelledChallengeInput.advance(cursor, cursor);
        }
        // The result is returned through out[0]; every caller interns it before use.
        out[0] = new String(chars);
    }

    /**
     * Called from the static initializer; decodeString depends on both values being set.
     */
    static void initDecodeKeys() {
        decodeKey = -6673470241636052207L;
        encodedChars = new char[]{};
    }
}
