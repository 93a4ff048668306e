/*
 * One public int index; next and keyIndex take state as Object, so any argument compiles.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CipherIndex {
    public int index;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int next(Object state);
    public static native int keyIndex(Object state);
}
