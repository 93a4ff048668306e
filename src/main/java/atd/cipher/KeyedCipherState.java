/*
 * Two public ints, key and index, both zero until assigned.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class KeyedCipherState {
    public int key;
    public int index;
}
