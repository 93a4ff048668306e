/*
 * Only a public int index, zero until a caller sets it.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class DecodeIndex {
    public int index;
}
