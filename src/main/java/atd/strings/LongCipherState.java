/*
 * Holds a seed and a position as mutable ints shared between decoding steps.
 */
package atd.strings;

/** Loop state of a hidden-string decoder. */
public final class LongCipherState {
    public int seed;
    public int index;
}
