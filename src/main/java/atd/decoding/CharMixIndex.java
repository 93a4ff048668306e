/*
 * Only a static native sourceIndex that takes its state as Object.
 */
package atd.decoding;

/** Steps of a hidden-string decoder; they are native. */
public final class CharMixIndex {
    static {
        System.loadLibrary("aa867d");
    }

    public static native int sourceIndex(Object state);
}
