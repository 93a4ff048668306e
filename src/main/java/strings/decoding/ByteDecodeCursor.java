/*
 * Length and index as public mutable ints, with no methods.
 */
package strings.decoding;

/** Loop state of a hidden-string decoder. */
public final class ByteDecodeCursor {
    public int length;
    public int index;
}
