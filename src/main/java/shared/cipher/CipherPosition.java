/*
 * A lone public int index that callers increment or reset directly.
 */
package shared.cipher;

/** Loop state of a hidden-string decoder. */
public final class CipherPosition {
    public int index;
}
