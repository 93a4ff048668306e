/*
 * Eleven public row, column, index and char slots, zero at start; the static native transform maps
 * a long key, chars and an offset to a char array.
 */
package atd.cipher;

/** Loop state of a hidden-string decoder; its steps are native. */
public final class CipherState {
    public int position;
    public char first;
    public char second;
    public int column2;
    public int row2;
    public int row1;
    public int column1;
    public int index;
    public int offset;
    public char value;
    public char output;

    static {
        System.loadLibrary("aa867d");
    }

    public static native char[] transform(long key, char[] chars, int offset);
}
