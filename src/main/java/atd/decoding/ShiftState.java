/*
 * Holds index, current char and rotation, each zero initially.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class ShiftState {
    public int index;
    public char current;
    public int rotation;
}
