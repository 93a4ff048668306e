/*
 * Position and offset ints; native unpack returns chars from a long key, chars and offset.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class BlockDecodeState {
    public int position;
    public int offset;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] unpack(long key, char[] chars, int offset);
}
