/*
 * Position and count ints with currentChar and previousChar, zero at first.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class StringDecodeState {
    public int position;
    public char currentChar;
    public char previousChar;
    public int count;
}
