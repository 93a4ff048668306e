/*
 * Pairs a mutable position with a char, so one object carries both between decoding steps.
 */
package atd.strings;

/** Loop state of a hidden-string decoder. */
public final class KeyStreamState {
    public int index;
    public char value;
}
