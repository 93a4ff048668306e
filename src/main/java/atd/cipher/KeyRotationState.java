/*
 * Holds a public int position and a mixedChar, both zero initially.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder. */
public final class KeyRotationState {
    public int position;
    public char mixedChar;
}
