/*
 * Holds a block position and two int halves; the static block loads the native library on class
 * initialisation, before permuteKeys or roundFunction can run.
 */
package atd.support;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class BlockCipherState {
    public int blockIndex;
    public int left;
    public int right;

    static {
        System.loadLibrary("aa867d");
    }

    public static native void permuteKeys(int[] keys);
    public static native int roundFunction(int half);
}
