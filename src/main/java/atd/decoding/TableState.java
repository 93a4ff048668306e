/*
 * Public int length and index, both zero until assigned.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class TableState {
    public int length;
    public int index;
}
