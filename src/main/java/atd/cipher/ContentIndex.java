/*
 * Two public ints, position and offset; static native unpack returns a char array from key, chars
 * and offset.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class ContentIndex {
    public int position;
    public int offset;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] unpack(long key, char[] chars, int offset);
}
