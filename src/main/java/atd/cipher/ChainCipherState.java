/*
 * Plain holder: two ints and two chars, all zero until callers set them.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class ChainCipherState {
    public int position;
    public char current;
    public char previous;
    public int count;
}
