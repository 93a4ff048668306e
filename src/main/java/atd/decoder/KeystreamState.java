/*
 * A public int index and a char output, both zero at first.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class KeystreamState {
    public int index;
    public char output;
}
