/*
 * Builds HTTP header maps for JSON and JOSE requests and merges two JSON objects. Header names
 * come from decode, which shifts each source char by an offset, passes it with charKey through a
 * method loaded by reflection and cached, then optionally rotates and reverses the result. The
 * names of those reflective methods come from decodeString, which expands the static encodedBytes
 * table. The static counter fields are read and rewritten by several methods as they run, so they
 * are shared mutable state with no synchronization.
 */
package atd.http;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.common.Charsets;
import atd.common.DynamicLoader;
import atd.decoding.DecodeState;
import atd.media.ContentType;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestUtils {

    /**
     * Byte table read by decodeString; it is assigned by initEncodedBytes during class
     * initialization.
     */
    private static byte[] encodedBytes = null;
    private static int seedValue = 0;
    /**
     * decodeCounter and decodeParity are updated alternately in decode; each write stores a sum of
     * a value in 0 to 127 and a positive constant, modulo 128, so both stay within 0 to 127.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * flowCounter and flowParity play the same role for the header and merge methods, each also
     * reduced modulo 128 on every write.
     */
    private static int flowCounter;
    private static int flowParity;
    private static int charKey;

    static {
        // Runs first so that encodedBytes is assigned before any header method can reach
        // decodeString.
        initEncodedBytes();
        decodeCounter = 0;
        decodeParity = 1;
        flowCounter = 0;
        flowParity = 1;
        // Constant passed as the second argument of the per-character reflective call in decode.
        charKey = 1029304945;
    }

    /**
     * Called from the static initializer; it replaces both encodedBytes and seedValue.
     */
    static void initEncodedBytes() {
        encodedBytes = new byte[]{};
        seedValue = 193;
    }

    /**
     * Returns a fresh insertion-ordered map with two entries, each a single-element list: the
     * first value is the JSON content type with the default charset parameter, and the second is
     * the bare JSON mime type. The lists come from Arrays.asList, so they are fixed-size and
     * callers cannot add values to them.
     */
    public static Map<String, List<String>> jsonHeaders() {
        int i = 2 % 2;
        Map<String, List<String>> headers = new LinkedHashMap<>();
        List asList = Arrays.asList(new String[]{ContentType.Value.APPLICATION_JSON.withCharset(Charsets.DEFAULT)
                .headerValue()});
        // The three decode arguments combine constants with platform query results, and the
        // decoded key depends on all three.
        int i1 = 123 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        int i2 = ImageFormat.getBitsPerPixel(0) + 13;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int i3 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 10;
        Object[] objArr = new Object[1];
        decode(i1, false, i2, "", i3, objArr);
        // intern yields the canonical String instance for the key; the cast relies on decode
        // filling objArr[0] whenever it returns normally, which it does just before its only
        // return.
        headers.put(((String) objArr[0]).intern(), asList);
        List asList2 = Arrays.asList(new String[]{ContentType.Value.APPLICATION_JSON.mimeType()});
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int i4 = 123 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        int i5 = 5 - TextUtils.lastIndexOf("", '0', 0);
        int i6 = AndroidCharacter.getMirror('0') - 42;
        Object[] objArr2 = new Object[1];
        decode(i4, false, i5, "", i6, objArr2);
        headers.put(((String) objArr2[0]).intern(), asList2);
        // Advances the shared flow state, storing the sum modulo 128 into flowParity.
        int i7 = flowCounter + 123;
        flowParity = i7 % 128;
        if (i7 % 2 == 0) {
            throw null;
        }
        return headers;
    }

    /**
     * Built the same way as jsonHeaders, but for the JOSE content type.
     */
    public static Map<String, List<String>> joseHeaders() {
        int i = 2 % 2;
        Map<String, List<String>> headers = new LinkedHashMap<>();
        List asList = Arrays.asList(new String[]{ContentType.Value.APPLICATION_JOSE.withCharset(Charsets.DEFAULT)
                .headerValue()});
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int i1 = 124 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int i2 = Color.rgb(0, 0, 0) + 16777228;
        int i3 = 11 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] objArr = new Object[1];
        decode(i1, false, i2, "", i3, objArr);
        headers.put(((String) objArr[0]).intern(), asList);
        // The second entry lists two mime types, JOSE first and then JSON, and that order is kept
        // in the list.
        List asList2 = Arrays.asList(new String[]{ContentType.Value.APPLICATION_JOSE.mimeType(),
                ContentType.Value.APPLICATION_JSON.mimeType()});
        float maxVolume = AudioTrack.getMaxVolume();
        int i4 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 121;
        int i5 = 6 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int i6 = 6 - Color.red(0);
        Object[] objArr2 = new Object[1];
        decode(i4, false, i5, "", i6, objArr2);
        headers.put(((String) objArr2[0]).intern(), asList2);
        int i7 = flowParity + 41;
        flowCounter = i7 % 128;
        int i8 = i7 % 2;
        return headers;
    }

    /**
     * Returns a new object holding every key of the first argument and then every key of the
     * second; for a key present in both, the later put replaces the value, so the second argument
     * wins. Neither argument is modified. Example: {a:1,b:2} merged with {b:3} gives a:1 and b:3.
     */
    public static JSONObject merge(JSONObject jSONObject, JSONObject jSONObject2) throws JSONException {
        int i = 2 % 2;
        JSONObject jSONObject3 = new JSONObject();
        // A null argument makes keys() throw NullPointerException before any copying starts.
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            int i1 = flowCounter + 5;
            flowParity = i1 % 128;
            int i2 = i1 % 2;
            String str = keys.next();
            jSONObject3.put(str, jSONObject.get(str));
        }
        Iterator<String> keys2 = jSONObject2.keys();
        while (keys2.hasNext()) {
            String str2 = keys2.next();
            // Overwrites any value already copied from the first object under the same key.
            jSONObject3.put(str2, jSONObject2.get(str2));
            int i1 = flowParity + 39;
            flowCounter = i1 % 128;
            int i2 = i1 % 2;
        }
        return jSONObject3;
    }

    // Decodes an encoded string of the given length and stores the result in objArr[0].
    private static void decode(int i, boolean z, int length, String str, int rotation, Object[] objArr) {
        try {
            int i2 = 2 % 2;
            int i3 = decodeCounter + 81;
            decodeParity = i3 % 128;
            Object source;
            if (i3 % 2 == 0) {
                int i4 = 63 / 0;
                if (str == null) {
                    source = str;
                } else {
                    source = str.toCharArray();
                }
            } else if (str == null) {
                source = str;
            } else {
                source = str.toCharArray();
            }
            // A null str leaves cArr null, so the first cArr access throws whenever length is
            // positive.
            char[] cArr = (char[]) source;
            DecodeState state = new DecodeState();
            // result holds one decoded char per position; since it has length slots, str must
            // supply at least length chars.
            char[] result = new char[length];
            state.index = 0;
            Throwable th;
            decoding: while (true) {
                // The loop ends here once state.index reaches length, or earlier through a failed
                // reflective call. Apart from the reflective calls that receive state, no line in
                // the loop body changes state.index.
                if (state.index >= length) {
                    // Rotates left by rotation: copy keeps the original, its tail from rotation
                    // onward moves to the front, and its first rotation chars move to the end. For
                    // abcde with rotation 2 the result is cdeab. A rotation larger than length
                    // makes arraycopy throw.
                    if (rotation > 0) {
                        state.rotation = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        System.arraycopy(copy, 0, result, length - state.rotation, state.rotation);
                        System.arraycopy(copy, state.rotation, result, 0, length - state.rotation);
                    }
                    if (z) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (state.index < length) {
                            int i4 = decodeParity + 23;
                            decodeCounter = i4 % 128;
                            if (i4 % 2 != 0) {
                                reversed[state.index] = result[length << state.index];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = DynamicLoader.methodCache.get(-1388326022);
                                    if (method == null) {
                                        Class loadedClass = (Class) DynamicLoader.loadClass((ViewConfiguration.getMinimumFlingVelocity()
                                                >> 16) + 1721,
                                                (char) (48634 - (ViewConfiguration.getTapTimeout() >> 16)),
                                                View.MeasureSpec.makeMeasureSpec(0, 0) + 24);
                                        byte b = (byte) 0;
                                        byte b1 = (byte) (b + 1);
                                        Object[] nameOut = new Object[1];
                                        decodeString(b, b1, (byte) (b1 - 1), nameOut);
                                        method = loadedClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                        DynamicLoader.methodCache.put(-1388326022, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable th1) {
                                    th = th1;
                                    break decoding;
                                }
                            } else {
                                // Copies position length - index - 1 into index, which reverses
                                // the chars; for example abc becomes cba.
                                reversed[state.index] = result[length - state.index - 1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = DynamicLoader.methodCache.get(-1388326022);
                                    if (method == null) {
                                        Class loadedClass = (Class) DynamicLoader.loadClass((KeyEvent.getMaxKeyCode()
                                                >> 16) + 1721, (char) (48634 - TextUtils.getOffsetAfter("", 0)),
                                                24 - Color.green(0));
                                        byte b = (byte) 0;
                                        byte b1 = (byte) (b + 1);
                                        Object[] nameOut = new Object[1];
                                        decodeString(b, b1, (byte) (b1 - 1), nameOut);
                                        method = loadedClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                        DynamicLoader.methodCache.put(-1388326022, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable th1) {
                                    th = th1;
                                    break decoding;
                                }
                            }
                        }
                        // The reversed array replaces result, so the string below is built from
                        // it.
                        result = reversed;
                    }
                    objArr[0] = new String(result);
                    return;
                }
                state.current = cArr[state.index];
                // Each output char starts as the source char plus the offset i, truncated to 16
                // bits by the char cast; with i equal to 5, source char A (65) becomes F (70).
                result[state.index] = (char) (i + state.current);
                int index = state.index;
                char c = result[index];
                int key = charKey;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) c;
                    // Cached by integer id, so the class load and method lookup happen once and
                    // later calls reuse the stored Method.
                    Object method = DynamicLoader.methodCache.get(139968170);
                    if (method == null) {
                        int i5 = View.MeasureSpec.getSize(0) + 1186;
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        Class loadedClass = (Class) DynamicLoader.loadClass(i5,
                                (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                46 - TextUtils.indexOf("", "", 0, 0));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] nameOut = new Object[1];
                        decodeString(b, b1, (byte) b1, nameOut);
                        // The method name comes from decodeString, and the lookup requires two int
                        // parameters.
                        method = loadedClass.getMethod((String) nameOut[0], int.class, int.class);
                        DynamicLoader.methodCache.put(139968170, method);
                    }
                    // The loaded method takes the char and charKey as ints and returns a boxed
                    // Character, which replaces the shifted char at the same index.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable th1) {
                    // Any failure, including an exception thrown inside the invoked method, ends
                    // the loop with th set.
                    th = th1;
                    break;
                }
                result[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // Uses the same cache-or-load pattern as above, keyed by the id of the method
                    // that receives state.
                    Object method = DynamicLoader.methodCache.get(-1388326022);
                    if (method == null) {
                        Class loadedClass = (Class) DynamicLoader.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                >> 16) + 1721, (char) (48634 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                24 - ExpandableListView.getPackedPositionType(0L));
                        byte b = (byte) 0;
                        byte b1 = (byte) (b + 1);
                        Object[] nameOut = new Object[1];
                        decodeString(b, b1, (byte) (b1 - 1), nameOut);
                        method = loadedClass.getMethod((String) nameOut[0], Object.class, Object.class);
                        DynamicLoader.methodCache.put(-1388326022, method);
                    }
                    ((Method) method).invoke(null, args);
                    // A successful call moves on to the next iteration; only a caught failure
                    // reaches the break below.
                    continue;
                } catch (Throwable th1) {
                    th = th1;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by its target in InvocationTargetException, so
            // the cause is rethrown when present to surface the target's own exception.
            Throwable cause = th.getCause();
            if (cause != null) {
                throw cause;
            }
            throw th;
        } catch (Throwable undeclared) {
            // Passes through rethrow so that checked throwables escape without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Fills objArr[0] with a string built from a running sum: the first byte is derived from s,
     * and each later byte adds the next entry of encodedBytes, read from a start index of 2*b+4.
     * The output has 1 - 2*b2 bytes, so a positive b2 makes the array size negative and throws.
     */
    private static void decodeString(byte b, short s, byte b2, Object[] objArr) {
        int i = 68 - s * 2;
        byte[] bArr = encodedBytes;
        int i1 = b * 2 + 4;
        int i2 = b2 * 2;
        byte[] bArr2 = new byte[1 - i2];
        int i3 = 0 - i2;
        int i4 = -1;
        if (bArr == null) {
            int i5 = i1;
            i5++;
            i = i1 + i3;
            i1 = i5;
            i4 = -1;
        }
        while (true) {
            i4++;
            bArr2[i4] = (byte) i;
            if (i4 == i3) {
                // The String constructor taking a high byte of 0 maps each byte to a char in 0 to
                // 255 by its unsigned value.
                objArr[0] = new String(bArr2, 0);
                return;
            }
            // Reads and then advances; encodedBytes needs at least 2*b+4-2*b2 entries, or this
            // throws ArrayIndexOutOfBoundsException.
            byte next = bArr[i1];
            i1++;
            i = next + i;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at each call site and the cast is unchecked and erased, so the original
        // throwable is thrown unchanged; the RuntimeException return type only lets callers write
        // throw rethrow(x).
        throw (T) thrown;
    }
}
