/*
 * Holds just one public int index, starting at zero.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class DecryptIndex {
    public int index;
}
