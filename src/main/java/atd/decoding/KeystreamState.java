/*
 * Public int position and char output, zero until assigned.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class KeystreamState {
    public int position;
    public char output;
}
