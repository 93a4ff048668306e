/*
 * Index and counter ints with current and previous chars, all zero initially.
 */
package atd.decode;

/** Loop state of a hidden-string decoder. */
public final class CharDecodeState {
    public int index;
    public char current;
    public char previous;
    public int counter;
}
