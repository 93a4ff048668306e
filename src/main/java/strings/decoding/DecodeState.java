/*
 * Only a public int index, updated directly by its user.
 */
package strings.decoding;

/** Loop state of a hidden-string decoder. */
public final class DecodeState {
    public int index;
}
