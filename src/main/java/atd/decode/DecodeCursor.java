/*
 * Holds index, current char and shift, each public and zero until set.
 */
package atd.decode;

/** Loop state of a hidden-string decoder. */
public final class DecodeCursor {
    public int index;
    public char current;
    public int shift;
}
