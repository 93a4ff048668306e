/*
 * Keeps a seed and a position as mutable ints shared between decoding steps.
 */
package cipher.runtime;

/** Loop state of a hidden-string decoder. */
public final class CipherState {
    public int seed;
    public int index;
}
