/*
 * Three public int fields hold state; permuteKeys and roundFunction need the library the static
 * block loads.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class BlockState {
    public int index;
    public int left;
    public int right;

    static {
        System.loadLibrary("aa867d");
    }

    public static native void permuteKeys(int[] keys);
    public static native int roundFunction(int half);
}
