/*
 * Position and counter ints, current and previous chars, zero until set.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class ByteDecodeState {
    public int position;
    public char current;
    public char previous;
    public int counter;
}
