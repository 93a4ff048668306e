/*
 * Carries a position, the current char and a rotation amount between decoding steps.
 */
package codec.state;

/** Loop state of a hidden-string decoder. */
public final class CharDecodeState {
    public int index;
    public char current;
    public int rotation;
}
