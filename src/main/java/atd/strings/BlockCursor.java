/*
 * A lone mutable int, held in an object so a called method can move a position the caller keeps
 * reading.
 */
package atd.strings;

/** Loop state of a hidden-string decoder. */
public final class BlockCursor {
    public int index;
}
