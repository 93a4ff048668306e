/*
 * A single public int position, zero until a caller sets it.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class DecryptCursor {
    public int position;
}
