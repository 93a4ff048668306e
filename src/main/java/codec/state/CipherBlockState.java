/*
 * Holds a position and two int halves; loading the native library in the static block binds
 * reverseKeys and substitute before their first call.
 */
package codec.state;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CipherBlockState {
    public int index;
    public int left;
    public int right;

    static {
        System.loadLibrary("aa867d");
    }

    public static native void reverseKeys(int[] keys);
    public static native int substitute(int half);
}
