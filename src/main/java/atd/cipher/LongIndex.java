/*
 * Holds only a public int index, zero by default.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class LongIndex {
    public int index;
}
