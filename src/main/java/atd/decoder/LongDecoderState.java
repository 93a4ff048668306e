/*
 * Only a public int index, zero by default.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class LongDecoderState {
    public int index;
}
