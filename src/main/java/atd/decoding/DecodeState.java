/*
 * Index, position, count and length ints beside current and previous chars, all zero at first.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class DecodeState {
    public int index;
    public char current;
    public char previous;
    public int position;
    public int count;
    public int length;
}
