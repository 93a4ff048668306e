/*
 * Public int key and index, both zero until assigned.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class CharScrambleState {
    public int key;
    public int index;
}
