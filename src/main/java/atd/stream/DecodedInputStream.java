/*
 * Only the two read methods are native. FilterInputStream's read(byte[]) forwards to the
 * three-argument read, while skip, available, mark, reset and close go straight to the wrapped
 * stream. Skipped bytes therefore never pass through the native read.
 */
package atd.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes the bytes of the wrapped stream; the decoding is native. */
public final class DecodedInputStream extends FilterInputStream {

    static {
        System.loadLibrary("aa867d");
    }

    public DecodedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public native int read() throws IOException;

    @Override
    public native int read(byte[] buffer, int offset, int length) throws IOException;
}
