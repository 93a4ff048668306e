/*
 * A tableIndex and count with current and previous chars, zero until set.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class SequenceDecodeState {
    public int tableIndex;
    public char current;
    public char previous;
    public int count;
}
