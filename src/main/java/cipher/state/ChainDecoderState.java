/*
 * Keeps a position, the current and previous char and a counter; the static block loads the native
 * library before readSlot can run.
 */
package cipher.state;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class ChainDecoderState {
    public int index;
    public char current;
    public char previous;
    public int counter;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int readSlot(Object state);
}
