/*
 * Keeps one static map from int keys to objects that every caller shares; the private constructor
 * leaves only static use, and loadClass runs natively once the library has loaded.
 */
package sdk.reflect;

import java.util.HashMap;
import java.util.Map;

/** Caches reflected members by key; the class lookup itself is native. */
public final class MethodCache {
    public static final Map<Integer, Object> methods = new HashMap<>();

    static {
        System.loadLibrary("aa867d");
    }

    private MethodCache() {
    }

    public static native Object loadClass(int seed, char key, int length);
}
