/*
 * Public mutable fields only: a position, two chars, and a row and column for each char.
 */
package decoding.support;

/** Loop state of a hidden-string decoder. */
public final class CipherState {
    public int position;
    public char firstChar;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
}
