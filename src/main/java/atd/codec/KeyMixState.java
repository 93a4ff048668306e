/*
 * A public int position and a char carry, zero at start.
 */
package atd.codec;

/** Loop state of a hidden-string decoder. */
public final class KeyMixState {
    public int position;
    public char carry;
}
