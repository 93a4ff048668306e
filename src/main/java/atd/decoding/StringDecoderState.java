/*
 * Index and count ints, two chars; native keyIndex accepts any Object once the library loads.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class StringDecoderState {
    public int index;
    public char current;
    public char previous;
    public int count;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int keyIndex(Object state);
}
