/*
 * Position plus two chars with a row and column for each, all public and mutable fields.
 */
package stringdecoding.support;

/** Loop state of a hidden-string decoder. */
public final class CharPairState {
    public int position;
    public char firstChar;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
}
