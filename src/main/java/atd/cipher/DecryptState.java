/*
 * Plain holder of index, current char and rotation, each zero at first.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class DecryptState {
    public int index;
    public char current;
    public int rotation;
}
