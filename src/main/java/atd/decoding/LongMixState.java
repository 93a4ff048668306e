/*
 * Public int offset and index, both starting at zero.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class LongMixState {
    public int offset;
    public int index;
}
