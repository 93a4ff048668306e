/*
 * Public int index and char output, zero until callers assign them.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class MixerState {
    public int index;
    public char output;
}
