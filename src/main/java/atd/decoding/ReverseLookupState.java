/*
 * Public int length and index, zero by default.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class ReverseLookupState {
    public int length;
    public int index;
}
