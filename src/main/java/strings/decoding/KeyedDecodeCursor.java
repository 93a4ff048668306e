/*
 * A public int key and an int index, both changed in place.
 */
package strings.decoding;

/** Loop state of a hidden-string decoder. */
public final class KeyedDecodeCursor {
    public int key;
    public int index;
}
