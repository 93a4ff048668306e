/*
 * Sends challenge message requests over a connection created at construction from a URL and a
 * crypto context. submit asks AcsConnection.dispatch for a Callable bound to the current
 * connection and the request, wraps it together with the shared callback in an Executable, and
 * queues it on a pool of three threads, so submit returns before any response exists. clear
 * releases the connection and sets the field to null.
 */
package com.adyen.threeds2.internal.api.challenge;

import com.adyen.threeds2.internal.api.Callback;
import com.adyen.threeds2.internal.api.Executable;
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreeDS2ChallengeClient {
    // State of the control-flow obfuscation
    private static int counterA;
    private static int counterB = 1;
    /**
     * A fixed pool of three threads, so at most three submitted requests run at once and any
     * others wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Not final, because clear sets this field to null after releasing the connection.
     */
    private AcsConnection connection;
    /**
     * One callback is shared by every request submitted through this client.
     */
    private final Callback<MessageResponse> callback;

    public ThreeDS2ChallengeClient(String url, CryptoContext cryptoContext, Callback<MessageResponse> callback) {
        connection = new AcsConnection(url, cryptoContext);
        this.callback = callback;
    }

    public final void submit(MessageRequest request) {
        AcsConnection connection = this.connection;
        // The factory returns a Callable bound to this connection and request, so it is built once per
        // submit call.
        Callable callable = (Callable) AcsConnection.dispatch(new Object[]{connection, request}, 144708476,
                -144708476, System.identityHashCode(connection));
        // The Future returned by executor.submit is not kept, so this class gives no way to wait
        // for a request or cancel it.
        Executable executable = new Executable<>(callback, callable);
        executor.submit(executable);
        System.identityHashCode(this);
        System.identityHashCode(this);
    }

    public final void clear() {
        int counter = counterB;
        int i = (counter ^ 0x1c) + ((counter & 0x1c) << 1);
        int i1 = ~i + (i << 1);
        int i2 = i1 % 128;
        counterA = i2;
        AcsConnection connection = this.connection;
        // The null check means a second call to clear skips the release and changes nothing.
        if (connection != null) {
            int i4 = i2 & 0xd;
            int i5 = -(-(i2 ^ 0xd | i4));
            int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
            counterB = i6 % 128;
            if (i6 % 2 == 0) {
                // The connection is released and then dropped, so calling clear again does nothing. A
                // submit after clear passes a null connection to the factory.
                connection.release();
                this.connection = null;
                int i7 = 74 / 0;
            } else {
                connection.release();
                this.connection = null;
            }
        }
        int current = counterA;
        int i4 = ((current ^ 0x1d | current & 0x1d) << 1) - ~-(~current & 0x1d | current & ~0x1d) - 1;
        counterB = i4 % 128;
        int i5 = i4 % 2;
    }
}
