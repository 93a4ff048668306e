/*
 * Static native map from one char to one char; needs the library loaded.
 */
package atd.cipher;

/** Steps of a hidden-string decoder; they are native. */
public final class CharMapper {
    static {
        System.loadLibrary("aa867d");
    }

    public static native char map(char c);
}
