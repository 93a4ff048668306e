/*
 * Two public ints; static native expand maps a long key, chars and offset to chars.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class StreamCipherState {
    public int index;
    public int position;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] expand(long key, char[] chars, int offset);
}
