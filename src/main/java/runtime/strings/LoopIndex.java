/*
 * Just one public int index, changed in place by its user.
 */
package runtime.strings;

/** Loop state of a hidden-string decoder. */
public final class LoopIndex {
    public int index;
}
