/*
 * Public int index and char output, zero until assigned.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class CharMixState {
    public int index;
    public char output;
}
