/*
 * Sends one HTTP exchange: execute builds a connection from the Request, writes the body for
 * methods that have one, reads status, headers, message and body into a Response, and disconnects.
 * Every step is reached through the static invoke dispatcher, which picks a branch from key1 +
 * key2 alone. Each caller therefore packs its arguments into an Object array in the shape that
 * branch casts. Subclasses only supply the connect and read timeouts; the connection itself comes
 * from a DefaultConnectionFactory. Failures at any step leave unchanged through rethrow, and
 * execute disconnects whatever it opened.
 */
package com.adyen.threeds2.internal.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base for clients that build an HttpURLConnection from a Request, send its body when its
 * method has one, and read the status, headers and body into a Response.
 */
public abstract class Api {
    /**
     * Sixty seconds in milliseconds, 60000, which fits in an int.
     */
    static final int connectTimeout = (int) TimeUnit.SECONDS.toMillis(60);
    static final int readTimeout = (int) TimeUnit.SECONDS.toMillis(60);
    // Counters mixed by the branch guards in the methods below.
    private static int stateA;
    private static int stateB = 1;
    /**
     * Set once in the constructor; createConnection reads it through the client it finds in args.
     */
    private final ConnectionFactory connectionFactory;

    static {
        int seed = stateA;
        int i = seed & 0x6b;
        int i1 = i + (seed ^ 0x6b | i);
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Every client uses the default factory; no constructor takes another.
     */
    public Api() {
        this.connectionFactory = new DefaultConnectionFactory();
    }

    /**
     * Passed to setConnectTimeout on every connection this class opens, in milliseconds.
     */
    protected abstract int getConnectTimeout();

    /**
     * Passed to setReadTimeout on every connection this class opens, in milliseconds.
     */
    protected abstract int getReadTimeout();

    /**
     * Runs the whole exchange through the execute branch of invoke, with this client and the
     * request as arguments.
     */
    protected final Response execute(Request request) throws IOException {
        // The third key is only this client's identity hash; as invoke shows, the branch depends
        // on the first two keys alone.
        return (Response) invoke(new Object[]{this, request}, -654258492, 654258493, System.identityHashCode(this));
    }

    // Routes to one of the implementations below, chosen by the three key arguments.
    public static Object invoke(Object[] args, int key1, int key2, int key3) {
        // The mixed terms reduce to key1 + key2. Per bit, ((k1&k2)|(k2&~k3)) - (~k1&~k2&k3) +
        // (k1|k3) equals k1 + k2 whatever key3 is, so the selector is -103(key1+key2) +
        // 104(key1+key2). For example, execute's keys give -654258492 + 654258493 = 1,
        // readResponse's give 2, readStream's give 3, and createConnection's give -1661561125 +
        // 1661561125 = 0. key3 never changes the branch, so callers can pass a hash code or the
        // clock there.
        int notKey2 = ~key2;
        int selector = key1 * -103 + key2 * -103 + (~(~key1 | notKey2) | ~(notKey2 | key3)) * 104
                + ~(key2 | (~key3 | key1)) * -104 + (key1 | key3) * 104;
        switch (selector) {
            case 1:
                return execute(args);
            case 2:
                return readResponse(args);
            case 3:
                return readStream(args);
            default:
                // Any selector not matched above opens a connection, so a wrong key pair does not
                // fail fast; it falls through to here.
                return createConnection(args);
        }
    }

    /**
     * Expects args as {Api, Request}. The connection is always disconnected before
     * returning or throwing, so the response body must be fully read into memory before this
     * method returns.
     */
    private static Object execute(Object[] args) {
        // Both casts throw ClassCastException if args is not {Api, Request}; they run before the
        // try, so nothing needs releasing then.
        Api client = (Api) args[0];
        Request request = (Request) args[1];
        int i = 2 % 2;
        int seed = stateA;
        int i1 = seed & 0x57;
        int i2 = (seed ^ 0x57 | i1) << 1;
        int i3 = -((seed | 0x57) & ~i1);
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        stateB = i4 % 128;
        int i5 = i4 % 2;
        // Declared outside the try so the catch below can disconnect whatever was opened.
        HttpURLConnection connection = null;
        Response response;
        try {
            // Keys summing to 0 reach the default branch, createConnection, with the same client
            // and request.
            connection = (HttpURLConnection) invoke(new Object[]{client, request}, -1661561125, 1661561125, System.identityHashCode(client));
            // The connection must be opened before the output stream is requested, because writing
            // the body is what starts the request.
            connection.connect();
            // For methods without a body no output stream is requested at all, and the request
            // goes out when readResponse asks for the response code.
            if (request.getMethod().hasBody()) {
                int i6 = stateA + 104;
                int i7 = ~i6 + (i6 << 1);
                stateB = i7 % 128;
                int i8 = i7 % 2;
                if (i8 == 0) {
                    // This is allowed only because createConnection set doOutput from the same
                    // hasBody check.
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(request.getBody());
                    outputStream.flush();
                    outputStream.close();
                    int i9 = 68 / 0;
                } else {
                    // The whole body is written in one call, then flushed, before the response is
                    // read.
                    OutputStream outputStream2 = connection.getOutputStream();
                    outputStream2.write(request.getBody());
                    outputStream2.flush();
                    // The stream is closed only after a successful write; a failed write leaves
                    // through the catch, which disconnects.
                    outputStream2.close();
                }
                int seed1 = stateA;
                int i10 = seed1 & 3;
                int i11 = (seed1 | 3) & ~i10;
                int i12 = i10 << 1;
                int i13 = (i11 & i12) + (i11 | i12);
                stateB = i13 % 128;
                int i14 = i13 % 2;
            }
            // Reading the response needs the live connection, so it has to happen before the
            // disconnect below.
            response = (Response) invoke(new Object[]{connection}, -1695955095, 1695955097, (int) System.currentTimeMillis());
        } catch (Throwable error) {
            // The connection is null if createConnection threw, and then there is nothing to
            // release.
            if (connection != null) {
                // The catch only disconnects; the error is not wrapped, so callers see the
                // exception the failing step threw, such as an IOException from connect or a
                // SocketTimeoutException after a timeout.
                connection.disconnect();
                int seedA = stateA;
                int i15 = (seedA & 0x7d) - ~-(-(seedA | 0x7d)) - 1;
                stateB = i15 % 128;
                if (i15 % 2 == 0) {
                    int i16 = 4 % 5;
                }
            }
            // Rethrows the original failure unchanged, including checked IOExceptions that invoke
            // cannot declare.
            throw rethrow(error);
        }
        // connection is non-null here, because the try only finishes normally after
        // createConnection returned it and connect succeeded.
        if (connection != null) {
            int seedB = stateB;
            int i17 = (seedB ^ 0x35 | seedB & 0x35) << 1;
            int i18 = -(~seedB & 0x35 | seedB & ~0x35);
            int i19 = (i17 ^ i18) + ((i18 & i17) << 1);
            stateA = i19 % 128;
            // On success the connection is released here, after the body was copied into the
            // Response.
            connection.disconnect();
            int seedB1 = stateB;
            int i21 = (seedB1 & 0x30) + (seedB1 | 0x30) - 1;
            stateA = i21 % 128;
        }
        int seedB2 = stateB;
        int i23 = seedB2 & ~0x37 | ~seedB2 & 0x37;
        int i24 = -(-((seedB2 & 0x37) << 1));
        int i25 = ((i23 | i24) << 1) - (i24 ^ i23);
        stateA = i25 % 128;
        return response;
    }

    /**
     * Expects args as {Api, Request}. Builds an unopened connection; the caller is
     * responsible for connecting and disconnecting it.
     */
    private static Object createConnection(Object[] args) {
        // Everything, including the casts of args, runs inside the try, so any failure leaves
        // through rethrow unchanged.
        try {
            Api client = (Api) args[0];
            Request request = (Request) args[1];
            int i = 2 % 2;
            int seed = stateA;
            int i1 = seed & 0x21;
            int i2 = -(-(seed ^ 0x21 | i1));
            int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
            stateB = i3 % 128;
            int i4 = i3 % 2;
            // The connection comes from this client's factory for the request URL; every call
            // after this one only configures it.
            HttpURLConnection connection = client.connectionFactory.openConnection(request.getUrl());
            // The method name must be one HttpURLConnection accepts, or setRequestMethod throws
            // ProtocolException.
            connection.setRequestMethod(request.getMethod().getName());
            // Both timeouts come from the subclass, in milliseconds; for HttpURLConnection, zero
            // means waiting without limit.
            connection.setConnectTimeout(client.getConnectTimeout());
            connection.setReadTimeout(client.getReadTimeout());
            // Caches are turned off so that every call reaches the server.
            connection.setUseCaches(false);
            // Input is enabled for every method, so the response body can always be read.
            connection.setDoInput(true);
            // doOutput is on only for methods that have a body; execute writes a body under the
            // same condition.
            connection.setDoOutput(request.getMethod().hasBody());
            // Raw types: keys are cast to String, values to List, and each list element to String,
            // so any other shape throws ClassCastException.
            Map map = request.getHeaders();
            // A null header map is allowed and means no request headers are added.
            if (map != null) {
                int seedB = stateB;
                int i5 = seedB & 0x47;
                int i6 = i5 + (seedB ^ 0x47 | i5);
                stateA = i6 % 128;
                if (i6 % 2 != 0) {
                    map.entrySet().iterator();
                    throw null;
                }
                Iterator entries = map.entrySet().iterator();
                int i7 = stateB + 115;
                stateA = i7 % 128;
                int i8 = i7 % 2;
                while (entries.hasNext()) {
                    int i9 = stateA + 29;
                    stateB = i9 % 128;
                    int i10 = i9 % 2;
                    Map.Entry entry = (Map.Entry) entries.next();
                    // Each key maps to a list of values, and each value is added as its own header
                    // line. An empty list adds nothing for that key.
                    String key = (String) entry.getKey();
                    // A null value list throws NullPointerException at iterator(), and rethrow
                    // passes it on unchanged.
                    Iterator values = ((List) entry.getValue()).iterator();
                    int seedA = stateA;
                    int i11 = (seedA ^ 0x6d) + ((seedA & 0x6d) << 1);
                    stateB = i11 % 128;
                    int i12 = i11 % 2;
                    while (values.hasNext()) {
                        int seedB1 = stateB;
                        int i13 = (seedB1 & 0x35) + (seedB1 | 0x35);
                        stateA = i13 % 128;
                        if (i13 % 2 != 0) {
                            connection.addRequestProperty(key, (String) values.next());
                            int i14 = 0 / 0;
                            continue;
                        }
                        connection.addRequestProperty(key, (String) values.next());
                    }
                    int seedB2 = stateB;
                    int i15 = seedB2 & 0x1b;
                    int i16 = seedB2 ^ 0x1b | i15;
                    int i17 = (i15 & i16) + (i16 | i15);
                    stateA = i17 % 128;
                    int i18 = i17 % 2;
                }
            }
            int seedA2 = stateA;
            int i19 = (seedA2 & 0x41) + (seedA2 | 0x41);
            stateB = i19 % 128;
            if (i19 % 2 == 0) {
                throw null;
            }
            // Returned unconnected; execute calls connect on it.
            return connection;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Expects args as {HttpURLConnection}. getResponseCode is called first, and that sends the
     * request if it has not been sent yet.
     */
    private static Object readResponse(Object[] args) {
        try {
            Object[] builderArgs = new Object[2];
            HttpURLConnection httpURLConnection = (HttpURLConnection) args[0];
            int i = 2 % 2;
            // getResponseCode comes first and waits for the status line or the read timeout; a
            // failure here leaves through rethrow.
            Response.Builder builder = (Response.Builder) (builderArgs[0] = new Response.Builder()
                    .code(httpURLConnection.getResponseCode()));
            // The header map, which can include a null key for the status line, is passed to the
            // builder in the second slot.
            builderArgs[1] = httpURLConnection.getHeaderFields();
            // The message is the status line's reason phrase and may be null.
            Response.Builder builder2 = builder.headers((Map<String, List<String>>) builderArgs[1])
                    .message(httpURLConnection.getResponseMessage());
            // For error statuses the body comes from the error stream. When that stream is null,
            // the normal input stream is used instead; that call throws IOException for failing
            // statuses.
            InputStream errorStream = httpURLConnection.getErrorStream();
            // An error status with an empty body also leaves errorStream null, so the input stream
            // is tried in that case too.
            if (errorStream == null) {
                int i1 = stateA + 71;
                stateB = i1 % 128;
                if (i1 % 2 == 0) {
                    httpURLConnection.getInputStream();
                    throw null;
                }
                // For a failing status this throws, and the IOException leaves readResponse
                // through rethrow, so execute disconnects and rethrows it.
                errorStream = httpURLConnection.getInputStream();
                int seed = stateA;
                int i2 = seed ^ 0x79;
                int i3 = (seed & 0x79) << 1;
                int i4 = (i2 & i3) + (i3 | i2);
                stateB = i4 % 128;
                int i5 = i4 % 2;
            }
            // The body is read fully into a byte array through readStream, so the connection can
            // be released afterwards.
            builder2.body((byte[]) invoke(new Object[]{errorStream}, -1383148608, 1383148611, (int) System.currentTimeMillis()));
            // The Response holds only copied data, so it stays usable after execute disconnects.
            Response response = builder2.build();
            int seed2 = stateA;
            int i6 = seed2 & 0x35;
            int i7 = -(-(seed2 ^ 0x35 | i6));
            int i8 = (i6 ^ i7) + ((i7 & i6) << 1);
            stateB = i8 % 128;
            if (i8 % 2 == 0) {
                int i9 = 77 / 0;
            }
            return response;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Expects args as {InputStream}. Returns null for a null stream. Otherwise it reads until read
     * returns a value of 0 or below, then closes the stream.
     */
    private static Object readStream(Object[] args) {
        try {
            // A null stream, as from a response with no body, gives a null body rather than an
            // empty array.
            InputStream inputStream = (InputStream) args[0];
            int i = 2 % 2;
            int seed = stateA;
            int i1 = (seed & 0x29) + (seed | 0x29);
            stateB = i1 % 128;
            int i2 = i1 % 2;
            if (inputStream == null) {
                int i3 = (seed ^ 0x41) + ((seed & 0x41) << 1);
                stateB = i3 % 128;
                int i4 = i3 % 2;
                int i5 = (seed ^ 0x49) + ((seed & 0x49) << 1);
                stateB = i5 % 128;
                if (i5 % 2 == 0) {
                    ((Object) null).hashCode();
                    throw null;
                }
                return null;
            }
            // The output buffer grows as needed, so the whole body is held in memory at once.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks. For example, a 2500-byte body takes reads of 1024, 1024
            // and 452 bytes.
            byte[] buffer = new byte[1024];
            // Each read waits until bytes arrive, the stream ends, or the read timeout fires; a
            // timeout surfaces as an IOException rethrown unchanged.
            int read = inputStream.read(buffer);
            int seedB = stateB;
            int i6 = (seedB ^ 0x19) + ((seedB & 0x19) << 1);
            stateA = i6 % 128;
            int i7 = i6 % 2;
            while (read > 0) {
                int seedB1 = stateB;
                int i8 = seedB1 & ~0x57 | ~seedB1 & 0x57;
                int i9 = -(-((seedB1 & 0x57) << 1));
                int i10 = (i8 & i9) + (i9 | i8);
                stateA = i10 % 128;
                if (i10 % 2 != 0) {
                    byteArrayOutputStream.write(buffer, 1, read);
                } else {
                    // Copies exactly the bytes this read filled, starting at the buffer's first
                    // byte.
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                read = inputStream.read(buffer);
            }
            // The stream is closed after the last read, and the collected bytes are copied out.
            inputStream.close();
            // A stream that ends at once gives a zero-length array, not null.
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            int seedB2 = stateB;
            int i11 = seedB2 ^ 0x2d;
            int i12 = ((seedB2 & 0x2d | i11) << 1) - i11;
            stateA = i12 % 128;
            int i13 = i12 % 2;
            return byteArray;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Same as readStream, routed through invoke.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        return (byte[]) invoke(new Object[]{inputStream}, -1383148608, 1383148611, (int) System.currentTimeMillis());
    }

    /**
     * Same as readResponse, routed through invoke.
     */
    private static Response parseResponse(HttpURLConnection httpURLConnection) throws IOException {
        return (Response) invoke(new Object[]{httpURLConnection}, -1695955095, 1695955097, (int) System.currentTimeMillis());
    }

    /**
     * Same as createConnection, routed through invoke with this client.
     */
    private HttpURLConnection openConnection(Request request) throws IOException {
        return (HttpURLConnection) invoke(new Object[]{this, request}, -1661561125, 1661561125, System.identityHashCode(this));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(error), so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
