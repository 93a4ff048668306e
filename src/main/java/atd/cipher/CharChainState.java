/*
 * Two chars and two ints hold state; keySlot takes it as Object and needs the loaded library.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CharChainState {
    public int position;
    public char currentChar;
    public char previousChar;
    public int step;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int keySlot(Object state);
}
