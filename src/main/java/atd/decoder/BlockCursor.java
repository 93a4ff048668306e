/*
 * A lone public int position, zero until set.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class BlockCursor {
    public int position;
}
