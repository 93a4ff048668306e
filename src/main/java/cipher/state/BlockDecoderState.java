/*
 * A lone mutable int that lets a called step move the caller's position.
 */
package cipher.state;

/** Loop state of a hidden-string decoder. */
public final class BlockDecoderState {
    public int index;
}
