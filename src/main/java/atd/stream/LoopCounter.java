/*
 * decodeString loops while index is below the input length and passes this holder to a reflected
 * step after each char pair.
 */
package atd.stream;

/** Loop state of a hidden-string decoder. */
public final class LoopCounter {
    public int index;
}
