package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the list of trusted app stores.
 */
public final class TrustedAppStores {
    public static List<String> asList() {
        // secondaryState starts at 0, so the first call sets primaryState to 15.
        int next = secondaryState + 15;
        primaryState = next % 128;
        List<String> asList = Arrays.asList(decodeValue(""));
        int state = primaryState;
        // This reduces to state + 25; for example, 15 gives 40.
        int next2 = ((state | 25) << 1) - (state ^ 25);
        secondaryState = next2 % 128;
        return asList;
    }

    // Counters driving the opaque control-flow checks.
    private static int secondaryState;
    private static int primaryState = 1;

    public static Object invokeDecode(Object[] args, int key, int keyComplement, int seed) {
        return decodeImpl(args);
    }

    private static Object decodeImpl(Object[] args) {
        String value = (String) args[0];
        int state = secondaryState;
        int shared = state & 65;
        int combined = state | 65;
        // shared & combined is just shared and combined | shared is just combined, so next is
        // (state & 65) + (state | 65), which is state + 65; for example, 40 gives 105.
        int next = (shared & combined) + (combined | shared);
        primaryState = next % 128;
        // Parity is taken from the unreduced sum, not from the value stored in primaryState.
        if (next % 2 == 0) {
            StringObfuscator.deobfuscate(value);
            ((Object) null).hashCode();
            throw null;
        }
        String deobfuscate = StringObfuscator.deobfuscate(value);
        int state2 = primaryState;
        int shared2 = state2 & 87;
        // (state2 & 87) + (state2 | 87) equals state2 + 87; for example, 105 gives 192, which
        // stores 64.
        int next2 = shared2 + (state2 ^ 87 | shared2);
        secondaryState = next2 % 128;
        if (next2 % 2 != 0) {
            int trap = 42 / 0;
        }
        return deobfuscate;
    }

    private TrustedAppStores() {
        throw new NoConstructorException();
    }

    private static String decodeValue(String str) {
        return (String) invokeDecode(new Object[]{str}, -715515274, 715515274,
                (int) System.currentTimeMillis());
    }
}
