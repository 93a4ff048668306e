/*
 * Holds a single public int index, starting at zero.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class CharPairDecodeState {
    public int index;
}
