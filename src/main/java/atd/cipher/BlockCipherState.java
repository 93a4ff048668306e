/*
 * Four public int fields hold state; permuteKeys, substitute and feistel need the library the
 * static block loads.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class BlockCipherState {
    public int index;
    public int left;
    public int right;
    public int position;

    static {
        System.loadLibrary("aa867d");
    }

    public static native void permuteKeys(int[] keys);
    public static native int substitute(int half);
    public static native int feistel(int half);
}
