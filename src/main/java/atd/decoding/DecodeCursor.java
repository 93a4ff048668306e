/*
 * Position, length and index ints, all public and zero until set.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class DecodeCursor {
    public int position;
    public int length;
    public int index;
}
