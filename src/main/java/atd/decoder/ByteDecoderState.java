/*
 * Index and count ints, current and previous chars, all public and mutable.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class ByteDecoderState {
    public int index;
    public char current;
    public char previous;
    public int count;
}
