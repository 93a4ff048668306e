/*
 * Carries a position and one mixed char between decoding steps in a single mutable object.
 */
package cipher.state;

/** Loop state of a hidden-string decoder. */
public final class StreamDecoderState {
    public int index;
    public char mixedChar;
}
