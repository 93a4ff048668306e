/*
 * Public int seed and index, each zero until assigned.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder. */
public final class SeededDecoderState {
    public int seed;
    public int index;
}
