/*
 * Only a static native sourceIndex over an Object state.
 */
package atd.cipher;

/** Steps of a hidden-string decoder; they are native. */
public final class MixerIndex {
    static {
        System.loadLibrary("aa867d");
    }

    public static native int sourceIndex(Object state);
}
