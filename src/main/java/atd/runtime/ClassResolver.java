/*
 * Cannot be instantiated; methodCache is one static HashMap shared by every caller and, being
 * unsynchronized, needs outside locking under concurrent use.
 */
package atd.runtime;

import java.util.HashMap;
import java.util.Map;

/** Caches reflected members by key; the class lookup itself is native. */
public final class ClassResolver {
    public static final Map<Integer, Object> methodCache = new HashMap<>();

    static {
        System.loadLibrary("aa867d");
    }

    private ClassResolver() {
    }

    public static native Object resolveClass(int seed, char key, int length);
}
