/*
 * A lone mutable int that lets a called method update a position the caller keeps reading.
 */
package atd.support;

/** Loop state of a hidden-string decoder. */
public final class IndexHolder {
    public int index;
}
