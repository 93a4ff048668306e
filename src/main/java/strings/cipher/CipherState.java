/*
 * Public int index and offset, with a static native decode whose library loads on class
 * initialisation.
 */
package strings.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CipherState {
    public int index;
    public int offset;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] decode(long key, char[] chars, int offset);
}
