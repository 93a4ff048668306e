/*
 * Keeps the key, offset, table, mode and stream mode from its constructor in private final fields,
 * which no Java method of the class reads; the other members are the two native read methods.
 * FilterInputStream still sends read(byte[]) to the three-argument read, and sends skip and close
 * to the wrapped stream.
 */
package atd.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a stream through a keyed table; the reading is native. */
public final class KeyedInputStream extends FilterInputStream {
    private final int[] key;
    private final int offset;
    private final byte[] table;
    private final short mode;
    private final int streamMode;

    static {
        System.loadLibrary("aa867d");
    }

    public KeyedInputStream(InputStream in, int[] key, int offset, byte[] table, short mode, int streamMode) {
        super(in);
        // key and table are kept by reference, so later changes the caller makes to those arrays
        // are visible through this stream.
        this.key = key;
        this.offset = offset;
        this.table = table;
        this.mode = mode;
        this.streamMode = streamMode;
    }

    @Override
    public native int read() throws IOException;

    @Override
    public native int read(byte[] buffer, int offset, int length) throws IOException;
}
