/*
 * Pairs a public int key with an int index, both mutable.
 */
package decoding.cipher;

/** Loop state of a hidden-string decoder. */
public final class DecoderState {
    public int key;
    public int index;
}
