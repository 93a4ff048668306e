/*
 * Gives Parameter<String> subclasses a decoded name and the value passed by the subclass.
 * decryptString makes two passes over the encoded chars. The first pass turns each char into a
 * long through a reflected (int, state, state) method and combines it with decodeKey, by division
 * or by XOR depending on counter parity. The second pass narrows each long to a char. After each
 * char, both passes call a reflected (state, state) helper, and the static branch counters are
 * shared across all calls.
 */
package atd.parameter;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.DecodeState;

import java.lang.reflect.Method;

public abstract class StringParameter extends Parameter<String> {
    private static byte[] methodNameBytes = null;
    private static int methodNameBytesLength;
    private static int branchCounter;
    private static int branchState;
    /**
     * A 64-bit constant mixed into every value decoded in the first pass.
     */
    private static long decodeKey;

    static {
        // Runs before any decode reads methodNameBytes.
        initTables();
        branchCounter = 0;
        branchState = 1;
        decodeKey = 3436066960836173333L;
    }

    public StringParameter(String str) {
        super(decryptName(), str);
    }

    private static String decryptName() {
        float complexToFloat = TypedValue.complexToFloat(0);
        // complexToFloat(0) is 0.0F, so the sign term is 0 and the key is 22937.
        int i = 22937 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        Object[] result = new Object[1];
        decryptString("", i, result);
        return ((String) result[0]).intern();
    }

    // Decodes an obfuscated string through reflectively resolved helper methods.
    private static void decryptString(String encoded, int key, Object[] out) {
        try {
            int i = 2 % 2;
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            DecodeState state = new DecodeState();
            // The key reaches the reflected helpers only through the shared DecodeState object.
            state.key = key;
            int length = chars.length;
            // Holds one long per input char; the first pass fills it and the second pass reads it.
            long[] values = new long[length];
            state.index = 0;
            Throwable e;
            while (true) {
                // Once the first pass has covered every char, index is reset and the second pass
                // starts.
                if (state.index >= chars.length) {
                    char[] decoded = new char[length];
                    state.index = 0;
                    while (true) {
                        if (state.index >= chars.length) {
                            out[0] = new String(decoded);
                            return;
                        }
                        int step = branchCounter + 67;
                        branchState = step % 128;
                        if (step % 2 == 0) {
                            // The cast to char keeps only the low 16 bits of each long.
                            decoded[state.index] = (char) (int) values[state.index];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // Looked up under the same id -46730980 as in the first pass, so
                                // whichever call resolves the helper first caches it for all later
                                // calls.
                                Object method = atd.reflect.ReflectionCache.methods.get(-46730980);
                                if (method == null) {
                                    method = ((Class) atd.reflect.ReflectionCache.loadClass(417
                                            - (ViewConfiguration.getTapTimeout() >> 16),
                                            (char) (TextUtils.indexOf("", "") + 29017),
                                            (ViewConfiguration.getScrollDefaultDelay() >> 16) + 24))
                                            .getMethod("", Object.class, Object.class);
                                    atd.reflect.ReflectionCache.methods.put(-46730980, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                e = e1;
                                break;
                            }
                            ((Object) null).hashCode();
                            throw null;
                        }
                        decoded[state.index] = (char) (int) values[state.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = atd.reflect.ReflectionCache.methods.get(-46730980);
                            if (method == null) {
                                method = ((Class) atd.reflect.ReflectionCache.loadClass(Color.alpha(0) + 417,
                                        (char) (29016 - MotionEvent.axisFromString("")),
                                        View.MeasureSpec.getSize(0) + 24)).getMethod("", Object.class, Object.class);
                                atd.reflect.ReflectionCache.methods.put(-46730980, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                    }
                    break;
                }
                // For example, branchState 1 gives step 24, which is even, so the XOR branch runs
                // and branchCounter becomes 24.
                int step = branchState + 23;
                branchCounter = step % 128;
                if (step % 2 != 0) {
                    int position = state.index;
                    char current = chars[state.index];
                    long longValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        // The char is widened to int so that it matches the int parameter of the
                        // reflected method, and state fills the other two slots.
                        args[0] = (int) current;
                        Object method = atd.reflect.ReflectionCache.methods.get(962978490);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass((zoomControlsTimeout
                                    < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 688,
                                    (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                    + 16021),
                                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 33);
                            byte offsetArg = (byte) 0;
                            byte baseArg = (byte) offsetArg;
                            Object[] nameOut = new Object[1];
                            // All three arguments are 0, so decodeMethodName returns a
                            // one-character name without reading its table.
                            decodeMethodName(offsetArg, baseArg, (byte) baseArg, nameOut);
                            method = targetClass.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                            atd.reflect.ReflectionCache.methods.put(962978490, method);
                        }
                        // The reflected method must return a Long, or the cast throws
                        // ClassCastException, which the catch block then handles.
                        longValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                    // The divisor is decodeKey + 2227742522694838850, which is 5663809483531012183
                    // and fits in a long without overflow.
                    values[position] = longValue / (decodeKey - -2227742522694838850L);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = atd.reflect.ReflectionCache.methods.get(-46730980);
                        if (method == null) {
                            int classId = MotionEvent.axisFromString("") + 418;
                            char classKey = (char) (29017 - ExpandableListView.getPackedPositionGroup(0L));
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            method = ((Class) atd.reflect.ReflectionCache.loadClass(classId, classKey,
                                    23 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)))
                                    .getMethod("", Object.class, Object.class);
                            atd.reflect.ReflectionCache.methods.put(-46730980, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Nothing else in this loop advances state.index, so moving to the next
                        // char depends on the reflected helper.
                        continue;
                    } catch (Throwable e1) {
                        e = e1;
                    }
                } else {
                    int position = state.index;
                    char current = chars[state.index];
                    long longValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        Object method = atd.reflect.ReflectionCache.methods.get(962978490);
                        if (method == null) {
                            Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout()
                                    >> 16) + 689, (char) (16022 - TextUtils.getTrimmedLength("")),
                                    31 - TextUtils.indexOf("", '0', 0));
                            byte offsetArg = (byte) 0;
                            byte baseArg = (byte) offsetArg;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(offsetArg, baseArg, (byte) baseArg, nameOut);
                            method = targetClass.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                            atd.reflect.ReflectionCache.methods.put(962978490, method);
                        }
                        longValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                    // The alternative branch XORs with decodeKey ^ 0xe11577fa8bbdd5beL.
                    values[position] = longValue ^ (decodeKey ^ 0xe11577fa8bbdd5beL);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = atd.reflect.ReflectionCache.methods.get(-46730980);
                        if (method == null) {
                            int classId = 417 - Color.alpha(0);
                            char classKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 29018);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            method = ((Class) atd.reflect.ReflectionCache.loadClass(classId, classKey,
                                    25 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)))
                                    .getMethod("", Object.class, Object.class);
                            atd.reflect.ReflectionCache.methods.put(-46730980, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e1) {
                        e = e1;
                    }
                }
                break;
            }
            // Unwraps the InvocationTargetException cause so that the original exception
            // propagates to the caller.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a reflective method name from the byte table.
    private static void decodeMethodName(int offset, byte base, byte length, Object[] out) {
        // The first byte is base * 2 + 118, and each later byte adds table[position] to the
        // running value, starting at 4 - offset * 4.
        int value = base * 2 + 118;
        // The output holds 4 * length + 1 bytes, and when length is 0 the loop returns after the
        // first store.
        int last = length * 4;
        byte[] table = methodNameBytes;
        int position = 4 - offset * 4;
        byte[] bytes = new byte[last + 1];
        int index;
        if (table == null) {
            index = 0;
            // With no table, the value is shifted by last before the first store.
            value += last;
            position++;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += table[position];
            position++;
        }
    }

    /**
     * Assigns the table from the static initializer before any decode runs.
     */
    static void initTables() {
        methodNameBytes = new byte[]{};
        methodNameBytesLength = 6;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any throwable, checked or not, leaves without
        // being declared.
        throw (T) thrown;
    }
}
