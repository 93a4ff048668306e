/*
 * A public int index and a char value, both zero at start.
 */
package atd.decoding;

/** Loop state of a hidden-string decoder. */
public final class KeyStreamState {
    public int index;
    public char value;
}
