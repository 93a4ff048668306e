/*
 * Index and count ints with current and previous chars, zero initially.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class DecoderState {
    public int index;
    public char current;
    public char previous;
    public int count;
}
