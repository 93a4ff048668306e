/*
 * Index and position ints; native prepare turns key, chars and offset into chars once loaded.
 */
package atd.decoder;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CharDecoder {
    public int index;
    public int position;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] prepare(long key, char[] chars, int offset);
}
