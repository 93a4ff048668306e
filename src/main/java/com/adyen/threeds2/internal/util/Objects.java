/*
 * Null-tolerant equality. equals packs both objects into an array for compare, which returns true
 * when they are the same reference or when a non-null first one equals the second. Along each path
 * compare also rewrites the static stateA and stateB; the result depends only on the two objects.
 */
package com.adyen.threeds2.internal.util;

/**
 * <p> Object equality helper. </p>
 */
public final class Objects {

    private static int stateA = 1, stateB;

    /**
     * Compares input objects, first by reference and then with {@link Object#equals(Object)}.
     *
     * @param a The first object.
     * @param b The second object.
     * @return true - if the objects are identical or equal,
     * false - otherwise.
     */
    public static boolean equals(Object a, Object b) {
        return (Boolean) compare(new Object[]{a, b}, 931709424, -931709424,
                (int) System.currentTimeMillis());
    }

    public static Object compare(Object[] args, int key, int negatedKey, int nonce) {
        Object first = args[0];
        Object second = args[1];
        // Example: from the initial stateB of 0, stateA becomes 59.
        int entry = stateB + 59;
        stateA = entry % 128;
        compared: {
            // The same reference, including both null, skips the block and returns true.
            if (first != second) {
                System.currentTimeMillis();
                System.currentTimeMillis();
                // A null first object with a non-null second falls through to false. A null second
                // object is passed to first.equals.
                if (first != null) {
                    int state = stateB;
                    int common = state & 0x15;
                    int combined = -(-(state ^ 0x15 | common));
                    // common plus combined, where combined is state | 0x15, works out to state +
                    // 21, for example 0 gives 21.
                    int next = (common ^ combined) + ((combined & common) << 1);
                    stateA = next % 128;
                    if (first.equals(second)) {
                        break compared;
                    }
                }
                int state = stateA;
                // Works out to state + 31; from a stateA of 21 this gives 52.
                int next = ((state | 0x1f) << 1) - (state ^ 0x1f);
                stateB = next % 128;
                return false;
            }
        }
        int state = stateB;
        int either = state | 0x49;
        int doubled = either << 1;
        int negated = -(~(state & 0x49) & either);
        // Works out to stateB + 73; from 0 this gives 73.
        int next = (doubled ^ negated) + ((negated & doubled) << 1);
        stateA = next % 128;
        return true;
    }
}
