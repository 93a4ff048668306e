package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the list of known malicious applications.
 */
public final class MaliciousApps {
    // Counters driving the opaque control-flow checks.
    private static int listState = 0;
    private static int decodeState = 1;

    /**
     * Only args[0] reaches decodeImpl; key, keyComplement and seed are accepted but not read.
     */
    public static Object invokeDecode(Object[] args, int key, int keyComplement, int seed) {
        return decodeImpl(args);
    }

    public static List<String> asList() {
        List<String> result;
        int state = listState;
        int shared = state & 123;
        // Worked trace from the initial listState of 0: shared is 0, the left term is 123 << 1 =
        // 246 and the right term is 123, so next is 123. That is odd, so the three-element branch
        // is built.
        int next = ((state ^ 123 | shared) << 1) - ((state | 123) & ~shared);
        decodeState = next % 128;
        if (next % 2 == 0) {
            String[] values = {decodeValue(""), decodeValue("")};
            values[5] = decodeValue("");
            result = Arrays.asList(values);
        } else {
            result = Arrays.asList(decodeValue(""), decodeValue(""), decodeValue(""));
        }
        int state2 = listState;
        int shared2 = state2 & 63;
        int next2 = shared2 + (state2 ^ 63 | shared2);
        decodeState = next2 % 128;
        if (next2 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return result;
    }

    private static Object decodeImpl(Object[] args) {
        String value = (String) args[0];
        int state = decodeState;
        // Together with the next two lines this computes next = state + 107, since mixed is state
        // XOR 107 and carry holds the shared bits doubled; for example, decodeState 1 gives 108.
        int mixed = state & ~107 | ~state & 107;
        int carry = (state & 107) << 1;
        int next = (mixed ^ carry) + ((carry & mixed) << 1);
        listState = next % 128;
        int parity = next % 2;
        String deobfuscate = StringObfuscator.deobfuscate(value);
        if (parity != 0) {
            int trap = 81 / 0;
        }
        return deobfuscate;
    }

    /**
     * Throwing here keeps the class static-only, even when the constructor is reached by
     * reflection.
     */
    private MaliciousApps() {
        throw new NoConstructorException();
    }

    private static String decodeValue(String str) {
        // The seed is the current time in milliseconds truncated to int.
        return (String) invokeDecode(new Object[]{str}, -2038905644, 2038905644, (int) System.currentTimeMillis());
    }

    public static native int p(int fixed, int baseline);

    static {
        System.loadLibrary("");
    }
}
