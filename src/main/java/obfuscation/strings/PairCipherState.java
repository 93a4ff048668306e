/*
 * An index, two chars and a row and column per char, all public, mutable and without behaviour.
 */
package obfuscation.strings;

/** Loop state of a hidden-string decoder. */
public final class PairCipherState {
    public int index;
    public char first;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int firstRow;
    public int firstColumn;
}
