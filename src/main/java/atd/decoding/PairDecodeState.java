/*
 * Index with firstChar and secondChar and each one's row and column ints, all zero initially.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class PairDecodeState {
    public int index;
    public char firstChar;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
}
