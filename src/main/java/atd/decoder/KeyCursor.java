/*
 * Public int shift and index, zero until a caller sets them.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class KeyCursor {
    public int shift;
    public int index;
}
