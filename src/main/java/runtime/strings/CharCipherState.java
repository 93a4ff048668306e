/*
 * Keeps an index and offset as public ints; class initialisation loads the library that implements
 * the static prepare.
 */
package runtime.strings;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CharCipherState {
    public int index;
    public int offset;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] prepare(long key, char[] chars, int offset);
}
