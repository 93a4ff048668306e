/*
 * Two native string conversions; the static block loads the native library they are bound to
 * before either can be called.
 */
package com.adyen.threeds2.internal.util;

/** Obfuscates stored values; both directions are native. */
public final class StringObfuscator {

    static {
        System.loadLibrary("aa867d");
    }

    /**
     * Only static methods, so no instances are made.
     */
    private StringObfuscator() {
    }

    public static native String obfuscate(String value);

    public static native String deobfuscate(String value);
}
