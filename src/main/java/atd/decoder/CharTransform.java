/*
 * Only a static native char transform, available after the static block loads.
 */
package atd.decoder;

/** Steps of a hidden-string decoder; they are native. */
public final class CharTransform {
    static {
        System.loadLibrary("aa867d");
    }

    public static native char transform(char c);
}
