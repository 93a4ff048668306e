/*
 * One public mutable int index and nothing else, with no methods.
 */
package decoding.support;

/** Loop state of a hidden-string decoder. */
public final class PairIndexCounter {
    public int index;
}
