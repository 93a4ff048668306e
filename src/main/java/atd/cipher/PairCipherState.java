/*
 * Fourteen public slots: two char pairs, two sets of row and column ints, plus index and position,
 * all zero at start.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class PairCipherState {
    public int index;
    public char first;
    public char second;
    public int col2;
    public int row2;
    public int row1;
    public int col1;
    public char firstChar;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
    public int position;
}
