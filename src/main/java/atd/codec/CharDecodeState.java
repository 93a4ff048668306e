/*
 * Position and keyIndex ints; native expandKey returns a char array from key, chars and offset.
 */
package atd.codec;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CharDecodeState {
    public int position;
    public int keyIndex;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] expandKey(long key, char[] chars, int offset);
}
