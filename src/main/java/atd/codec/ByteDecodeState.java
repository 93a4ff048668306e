/*
 * Two chars and two ints of state; native nextSlot accepts any Object and needs the loaded
 * library.
 */
package atd.codec;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class ByteDecodeState {
    public int index;
    public char current;
    public char previous;
    public int count;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int nextSlot(Object state);
}
