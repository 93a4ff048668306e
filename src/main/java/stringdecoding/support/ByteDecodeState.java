/*
 * Index, position, and current and previous chars as public mutable fields.
 */
package stringdecoding.support;

/** Loop state of a hidden-string decoder. */
public final class ByteDecodeState {
    public int index;
    public char currentChar;
    public char previousChar;
    public int position;
}
