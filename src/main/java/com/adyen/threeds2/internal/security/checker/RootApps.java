package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the list of known root applications.
 */
public final class RootApps {
    // Counters driving the opaque control-flow checks.
    private static int secondaryState;
    private static int primaryState = 1;

    public static Object invokeDecode(Object[] args, int key, int keyComplement, int seed) {
        return decodeImpl(args);
    }

    public static List<String> asList() {
        int state = primaryState;
        // Since ~-(-z) equals -z - 1, this reduces to (state ^ 45) + 2 * (state & 45), which is
        // state + 45; for example, primaryState 1 gives 46.
        int next = (state ^ 45) - ~-(-((state & 45) << 1)) - 1;
        secondaryState = next % 128;
        int parity = next % 2;
        List<String> asList = Arrays.asList(decodeValue(""), decodeValue(""), decodeValue(""), decodeValue(""), decodeValue(""), decodeValue(""));
        int state2 = secondaryState;
        int shared = state2 & 83;
        // By the same identity this is state2 + 83; for example, 46 + 83 = 129, which wraps
        // primaryState back to 1.
        int next2 = ((state2 | 83) & ~shared) - ~-(-(shared << 1)) - 1;
        primaryState = next2 % 128;
        return asList;
    }

    private static Object decodeImpl(Object[] args) {
        String value = (String) args[0];
        int state = primaryState;
        // Twice (state | 13) minus (state ^ 13) equals state + 13; for example, primaryState 1
        // gives 14.
        int next = ((state | 13) << 1) - (state ^ 13);
        secondaryState = next % 128;
        int parity = next % 2;
        String deobfuscate = StringObfuscator.deobfuscate(value);
        if (parity != 0) {
            int trap = 53 / 0;
        }
        return deobfuscate;
    }

    private RootApps() {
        throw new NoConstructorException();
    }

    private static String decodeValue(String str) {
        return (String) invokeDecode(new Object[]{str}, -538993779, 538993779,
                (int) System.currentTimeMillis());
    }
}
