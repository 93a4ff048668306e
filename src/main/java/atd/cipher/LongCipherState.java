/*
 * Three public ints, seed, index and position, starting at zero.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class LongCipherState {
    public int seed;
    public int index;
    public int position;
}
