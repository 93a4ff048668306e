/*
 * Holds a position and two int halves; the static block loads the native library on class
 * initialisation, before mixKeys or expand can run.
 */
package cipher.core;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class BlockState {
    public int index;
    public int left;
    public int right;

    static {
        System.loadLibrary("aa867d");
    }

    public static native void mixKeys(int[] keys);
    public static native int expand(int half);
}
