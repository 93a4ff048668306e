/*
 * Offset and count ints with current and previous chars; native nextKeyIndex takes any Object.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class TableCursor {
    public int offset;
    public char current;
    public char previous;
    public int count;

    static {
        System.loadLibrary("aa867d");
    }

    public static native int nextKeyIndex(Object state);
}
