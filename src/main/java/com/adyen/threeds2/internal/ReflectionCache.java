/*
 * Keeps one static map from int keys to reflected objects, shared by every caller, and a native
 * resolveClass; the native library loads once, when the class initializes.
 */
package com.adyen.threeds2.internal;

import java.util.HashMap;
import java.util.Map;

/** Caches reflected members by key; the class lookup itself is native. */
public final class ReflectionCache {
    public static final Map<Integer, Object> entries = new HashMap<>();

    static {
        System.loadLibrary("aa867d");
    }

    private ReflectionCache() {
    }

    public static native Object resolveClass(int seed, char key, int length);
}
