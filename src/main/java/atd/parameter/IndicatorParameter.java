/*
 * Builds a Parameter whose name is decoded at construction and whose default value is the name of
 * Indicator.Y, and accepts a value only when Indicator.fromValue maps it to a constant. The name
 * is decoded from pairs of ints: each pair forms a 64-bit block that goes through 16 Feistel
 * rounds, using subkeys derived from cipherKeys, and comes out as four chars. Helper methods are
 * resolved by reflection through ReflectionCache and stored under integer ids, so only the first
 * call per id loads a class and looks up a method. The static counter pairs are shared, mutable
 * and stepped modulo 128 on every call, and their parity picks between branches. The static
 * initializer runs initTables before any decoding so that methodNameBytes is set.
 */
package atd.parameter;

import android.graphics.drawable.Drawable;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.FeistelState;

import java.lang.reflect.Method;

public final class IndicatorParameter extends Parameter {
    /**
     * Table of signed byte deltas that decodeMethodName adds up one after another to build a
     * method name; initTables assigns it.
     */
    private static byte[] methodNameBytes = null;
    private static int methodNameBytesLength;
    /**
     * branchCounter and branchState are each set to (the other + a constant) % 128, so both stay
     * in 0..127; the parity of the intermediate sum decides which code path a step takes.
     */
    private static int branchCounter;
    private static int branchState;
    /**
     * checkCounter and checkState play the same role for isValid and isKnownValue.
     */
    private static int checkCounter;
    private static int checkState;
    /**
     * Encoded subkeys; each entry goes through a reflected int-to-int decoder before use, and the
     * rounds read indexes 0..17, so the decoded array needs at least 18 entries.
     */
    private static int[] cipherKeys;

    static {
        // Must precede any decode because decodeMethodName reads methodNameBytes.
        initTables();
        branchCounter = 0;
        branchState = 1;
        checkCounter = 0;
        checkState = 1;
        cipherKeys = new int[]{};
    }

    public IndicatorParameter() {
        super(decryptName(), atd.model.Indicator.Y.name());
    }

    private static String decryptName() {
        int[] encoded = {};
        // The scroll bar fade duration is a millisecond count, so shifting it right by 16 gives 0
        // for any value below 65536, which makes the length 15.
        int length = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 15;
        Object[] result = new Object[1];
        decodeIntsToString(encoded, length, result);
        // Interning lets every instance share one String object for the name.
        return ((String) result[0]).intern();
    }

    @Override
    final boolean isValid(Object o) {
        int i = 2 % 2;
        // Steps the shared pair, for example checkCounter 0 gives step 95 and checkState 95.
        int step = checkCounter + 95;
        checkState = step % 128;
        int parity = step % 2;
        // A non-String argument fails the cast with ClassCastException, and a null reaches
        // fromValue unchanged.
        boolean valid = isKnownValue((String) o);
        if (parity == 0) {
            int trap = 49 / 0;
        }
        // Continuing the example, checkState 95 gives nextStep 144, so checkCounter becomes 16.
        int nextStep = checkState + 49;
        checkCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return valid;
    }

    private static boolean isKnownValue(String s) {
        int i = 2 % 2;
        int step = checkState + 37;
        checkCounter = step % 128;
        int parity = step % 2;
        // fromValue returns the matching constant or null, so a non-null result marks the string
        // as known.
        atd.model.Indicator indicator = atd.model.Indicator.fromValue(s);
        if (parity != 0) {
            int trap = 59 / 0;
            if (indicator != null) {
                return true;
            }
        } else if (indicator != null) {
            return true;
        }
        int nextStep = checkState + 5;
        checkCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
            int trap = 62 / 0;
        }
        return false;
    }

    // Decrypts packed ints with a 16-round Feistel cipher into a string of the given length.
    private static void decodeIntsToString(int[] keys, int targetLength, Object[] out) {
        // Runs in two stages: it first decodes cipherKeys into subKeys, then decrypts keys one int
        // pair at a time into chars. Any failure, including one from a reflected call, is
        // unwrapped and rethrown unchecked.
        try {
            int i = 2 % 2;
            FeistelState ctx = new FeistelState();
            char[] block = new char[4];
            char[] chars = new char[keys.length * 2];
            int[] decodedKeys = cipherKeys;
            Integer keyDecoderId = 2050190164;
            Throwable e;
            decode: {
                // Each encoded key is passed to the reflected static decoder with id 2050190164,
                // and the returned int replaces it in a fresh array, so cipherKeys itself is left
                // unchanged.
                if (decodedKeys != null) {
                    int length = decodedKeys.length;
                    int[] decoded = new int[length];
                    for (int k = 0; k < length; k++) {
                        int step = branchCounter + 65;
                        branchState = step % 128;
                        int parity = step % 2;
                        int encodedKey = decodedKeys[k];
                        int intValue;
                        try {
                            Object[] args = {encodedKey};
                            // The first lookup that misses loads the class and resolves the
                            // method, and the put below caches it so that later iterations and
                            // calls skip this block.
                            Object method = atd.reflect.ReflectionCache.methods.get(keyDecoderId);
                            if (method == null) {
                                Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass(1862
                                        - ExpandableListView.getPackedPositionType(0L),
                                        (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        ExpandableListView.getPackedPositionType(0L) + 21);
                                byte lengthArg = (byte) 0;
                                byte baseArg = (byte) lengthArg;
                                Object[] nameOut = new Object[1];
                                // With a length argument of 0, decodeMethodName stores one byte
                                // and returns before reading its table, so the name is a single
                                // character.
                                decodeMethodName(lengthArg, baseArg, (byte) (baseArg - 1), nameOut);
                                method = targetClass.getMethod((String) nameOut[0], int.class);
                                atd.reflect.ReflectionCache.methods.put(keyDecoderId, method);
                            }
                            // A null receiver means a static method is invoked, and the Integer
                            // result is unboxed.
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            // The throwable is saved and control leaves the labelled block for the
                            // unwrapping step at the end.
                            e = e1;
                            break decode;
                        }
                        decoded[k] = intValue;
                    }
                    decodedKeys = decoded;
                }
                // subKeys takes its length from the first decoded array and its contents from a
                // second, independent decode of cipherKeys.
                int length = decodedKeys.length;
                int[] subKeys = new int[length];
                int[] sourceKeys = cipherKeys;
                if (sourceKeys != null) {
                    int copyLength = sourceKeys.length;
                    int[] copy = new int[copyLength];
                    for (int k = 0; k < copyLength; k++) {
                        int encodedKey = sourceKeys[k];
                        int intValue;
                        try {
                            Object[] args = {encodedKey};
                            Object method = atd.reflect.ReflectionCache.methods.get(keyDecoderId);
                            if (method == null) {
                                Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass(1862
                                        - TextUtils.getOffsetBefore("", 0), (char) Drawable.resolveOpacity(0, 0),
                                        TextUtils.getOffsetBefore("", 0) + 21);
                                byte lengthArg = (byte) 0;
                                byte baseArg = (byte) lengthArg;
                                Object[] nameOut = new Object[1];
                                decodeMethodName(lengthArg, baseArg, (byte) (baseArg - 1), nameOut);
                                method = targetClass.getMethod((String) nameOut[0], int.class);
                                atd.reflect.ReflectionCache.methods.put(keyDecoderId, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break decode;
                        }
                        copy[k] = intValue;
                    }
                    sourceKeys = copy;
                }
                // Copies exactly length entries, so the second decode must yield at least as many
                // as the first.
                System.arraycopy(sourceKeys, 0, subKeys, 0, length);
                ctx.index = 0;
                int startStep = branchCounter + 103;
                branchState = startStep % 128;
                int startParity = startStep % 2;
                blocks: while (true) {
                    if (ctx.index < keys.length) {
                        // Each pair of ints is split into four unsigned 16-bit chars and then
                        // rejoined, for example keys[i] = 0x00410042 gives block[0] = 0x0041,
                        // block[1] = 0x0042 and left = 0x00410042. keys.length must be even, or
                        // index + 1 runs past the end.
                        block[0] = (char) (keys[ctx.index] >> 16);
                        block[1] = (char) keys[ctx.index];
                        block[2] = (char) (keys[ctx.index + 1] >> 16);
                        block[3] = (char) keys[ctx.index + 1];
                        ctx.left = (block[0] << 16) + block[1];
                        ctx.right = (block[2] << 16) + block[3];
                        // Each block calls this helper once before its rounds and once after them,
                        // and both calls act on the same shared subKeys array.
                        FeistelState.reverseKeys(subKeys);
                        int round = 0;
                        while (round < 16) {
                            int roundStep = branchState + 19;
                            branchCounter = roundStep % 128;
                            if (roundStep % 2 != 0) {
                                // Each round XORs the left half with that round's subkey and feeds
                                // the result to roundFunction.
                                ctx.left ^= subKeys[round];
                                int roundValue = FeistelState.roundFunction(ctx.left);
                                int intValue;
                                try {
                                    // The reflected helper 929629307 receives ctx in three slots
                                    // and the round value in slot 1.
                                    Object[] args = new Object[4];
                                    args[3] = ctx;
                                    args[2] = ctx;
                                    args[1] = roundValue;
                                    args[0] = ctx;
                                    Object method = atd.reflect.ReflectionCache.methods.get(929629307);
                                    if (method == null) {
                                        int classId = TextUtils.getOffsetAfter("", 0) + 1299;
                                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                        Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass(classId,
                                                (char) ((packedPositionForGroup < 0L ? -1
                                                : packedPositionForGroup == 0L ? 0 : 1) + 49321),
                                                32 - TextUtils.lastIndexOf("", '0', 0));
                                        byte lengthArg = (byte) 0;
                                        byte baseArg = (byte) (lengthArg + 3);
                                        Object[] nameOut = new Object[1];
                                        decodeMethodName(lengthArg, baseArg, (byte) (baseArg - 4), nameOut);
                                        method = targetClass.getMethod((String) nameOut[0], Object.class, int.class,
                                                Object.class, Object.class);
                                        atd.reflect.ReflectionCache.methods.put(929629307, method);
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e1) {
                                    e = e1;
                                    break blocks;
                                }
                                // The returned int becomes the new right half and the old right
                                // half moves to the left, which is the usual Feistel swap.
                                ctx.left = ctx.right;
                                ctx.right = intValue;
                                round += 71;
                                continue;
                            }
                            ctx.left ^= subKeys[round];
                            int roundValue = FeistelState.roundFunction(ctx.left);
                            int intValue;
                            try {
                                Object[] args = new Object[4];
                                args[3] = ctx;
                                args[2] = ctx;
                                args[1] = roundValue;
                                args[0] = ctx;
                                Object method = atd.reflect.ReflectionCache.methods.get(929629307);
                                if (method == null) {
                                    int classId = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1299;
                                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass(classId,
                                            (char) ((convertQuartSecToDecDegrees > 0.0 ? 1
                                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 49321),
                                            33 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                    byte lengthArg = (byte) 0;
                                    byte baseArg = (byte) (lengthArg + 3);
                                    Object[] nameOut = new Object[1];
                                    decodeMethodName(lengthArg, baseArg, (byte) (baseArg - 4), nameOut);
                                    method = targetClass.getMethod((String) nameOut[0], Object.class, int.class,
                                            Object.class, Object.class);
                                    atd.reflect.ReflectionCache.methods.put(929629307, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                e = e1;
                                break blocks;
                            }
                            ctx.left = ctx.right;
                            ctx.right = intValue;
                            round++;
                        }
                        // After the rounds the last swap is undone, and the halves are whitened
                        // with subKeys[16] and subKeys[17].
                        int tmp = ctx.left;
                        ctx.left = ctx.right;
                        ctx.right = tmp;
                        ctx.right ^= subKeys[16];
                        ctx.left ^= subKeys[17];
                        int finalLeft = ctx.left;
                        int finalRight = ctx.right;
                        // An unsigned shift splits each half back into two chars without sign
                        // extension.
                        block[0] = (char) (ctx.left >>> 16);
                        block[1] = (char) ctx.left;
                        block[2] = (char) (ctx.right >>> 16);
                        block[3] = (char) ctx.right;
                        FeistelState.reverseKeys(subKeys);
                        // chars has two slots per input int, so the pair at index and index + 1
                        // fills chars[2*index] through chars[2*index+3].
                        chars[ctx.index * 2] = block[0];
                        chars[ctx.index * 2 + 1] = block[1];
                        chars[ctx.index * 2 + 2] = block[2];
                        chars[ctx.index * 2 + 3] = block[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = ctx;
                            args[0] = ctx;
                            // Nothing else in this loop changes ctx.index, so moving on to the
                            // next pair depends on this reflected call with ctx in both arguments.
                            Object method = atd.reflect.ReflectionCache.methods.get(1109131256);
                            if (method == null) {
                                Class targetClass = (Class) atd.reflect.ReflectionCache.loadClass(2061
                                        - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        (char) TextUtils.getTrimmedLength(""),
                                        17 - (ViewConfiguration.getEdgeSlop() >> 16));
                                byte lengthArg = (byte) 0;
                                byte baseArg = (byte) (lengthArg + 2);
                                Object[] nameOut = new Object[1];
                                decodeMethodName(lengthArg, baseArg, (byte) (baseArg - 3), nameOut);
                                method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                atd.reflect.ReflectionCache.methods.put(1109131256, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e1) {
                            e = e1;
                            break;
                        }
                    }
                    // Trims the padded output to targetLength, which must not exceed 2 *
                    // keys.length or the String constructor throws.
                    out[0] = new String(chars, 0, targetLength);
                    return;
                }
            }
            // Reflection wraps an exception thrown by the target in InvocationTargetException, so
            // the cause is thrown when there is one, letting callers see the original exception.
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
    private static void decodeMethodName(byte length, byte base, byte start, Object[] out) {
        // The first output byte is base + 117, and each later byte adds the next table delta to
        // the running value. Deltas are read from index start + 5 onward, because position is
        // incremented before each store.
        int position = start + 4;
        int value = base + 117;
        byte[] table = methodNameBytes;
        // The output holds 3 * length + 1 bytes, and the loop returns as soon as the byte at index
        // last has been written.
        int last = length * 3;
        byte[] bytes = new byte[last + 1];
        int index;
        if (table == null) {
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            bytes[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // The String(byte[], int) constructor uses each byte as the low 8 bits of a char,
                // with the high byte set to 0.
                out[0] = new String(bytes, 0);
                return;
            }
            value += table[position];
            index = next;
        }
    }

    /**
     * Called from the static initializer, so the table is assigned before any instance exists.
     */
    static void initTables() {
        methodNameBytes = new byte[]{};
        methodNameBytesLength = 248;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so a checked throwable escapes without a throws
        // clause, and the RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
