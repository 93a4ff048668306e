/*
 * Only a static native keyIndex taking an Object state; the class has no fields.
 */
package atd.cipher;

/** Steps of a hidden-string decoder; they are native. */
public final class CipherIndexes {
    static {
        System.loadLibrary("aa867d");
    }

    public static native int keyIndex(Object state);
}
