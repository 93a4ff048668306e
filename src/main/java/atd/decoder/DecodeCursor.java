/*
 * A single mutable public int index and no methods.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class DecodeCursor {
    public int index;
}
