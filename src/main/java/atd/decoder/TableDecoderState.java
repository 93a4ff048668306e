/*
 * Public int count and index, both starting at zero.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class TableDecoderState {
    public int count;
    public int index;
}
