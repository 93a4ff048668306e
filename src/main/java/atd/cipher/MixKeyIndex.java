/*
 * Only a static native next that takes its state as Object.
 */
package atd.cipher;

/** Steps of a hidden-string decoder; they are native. */
public final class MixKeyIndex {
    static {
        System.loadLibrary("aa867d");
    }

    public static native int next(Object state);
}
