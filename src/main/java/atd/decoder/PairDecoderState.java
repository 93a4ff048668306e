/*
 * Index plus a char pair and the row and column ints for each char, all zero at start.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class PairDecoderState {
    public int index;
    public char first;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
}
