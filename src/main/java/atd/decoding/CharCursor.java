/*
 * Two public ints, index and position, zero by default.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class CharCursor {
    public int index;
    public int position;
}
