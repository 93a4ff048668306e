/*
 * One public int position, changed directly; the class has no methods.
 */
package sdk.cipher;

/** Loop state of a hidden-string decoder. */
public final class CipherCursor {
    public int position;
}
