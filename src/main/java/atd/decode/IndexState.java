/*
 * A lone public int index, zero by default.
 */
package atd.decode;

/** Loop state of a hidden-string decoder. */
public final class IndexState {
    public int index;
}
