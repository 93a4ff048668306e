/*
 * A public int index and a mixed char, zero until set.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class MixCipherState {
    public int index;
    public char mixed;
}
