/*
 * Class initialisation loads the native library; decodeChar then converts one char natively.
 */
package obfuscation.strings;

/** Steps of a hidden-string decoder; they are native. */
public final class CharDecoder {
    static {
        System.loadLibrary("aa867d");
    }

    public static native char decodeChar(char c);
}
