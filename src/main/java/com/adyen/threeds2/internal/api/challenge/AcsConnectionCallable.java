/*
 * Runs one request and response exchange with the ACS as a raw Callable, so it can be handed to an
 * executor and its result read back from the Future. call() and getResponse() both enter dispatch
 * with a fixed key pair plus this object's identity hash, and dispatch either runs invoke at once
 * or re-enters itself with getResponse's keys, so both end in invoke. invoke sends the stored
 * request over the stored connection and returns what AcsConnection.validateResponse makes of that
 * response and the same request. counterA and counterB are static, shared by every instance, and
 * rewritten on each pass.
 */
package com.adyen.threeds2.internal.api.challenge;

import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;

import java.util.concurrent.Callable;

/**
 * Wraps one connection and request pair so the round trip can run on an executor thread as a Callable.
 */
final class AcsConnectionCallable implements Callable {
    // State of the control-flow obfuscation
    private static int counterB = 1;
    private static int counterA;
    /**
     * Set once by the constructor and only read by invoke; nothing here checks them for null, so a
     * null connection or request fails inside invoke.
     */
    private AcsConnection connection;
    private MessageRequest request;

    // Dispatches on the key arguments; one key forwards to the other, which runs the request
    public static Object dispatch(Object[] os, int i, int i1, int i2) {
        int i3 = ~i1;
        int i4 = ~i2;
        Object o;
        if (i * -830 + i1 * 832 + (~(i3 | i4) | ~(i | i1 | i2)) * -831 + ~(i3 | i | i2) * -1662
                + (~(i | i2) | ~(~i | i4) | ~(i1 | i2)) * 831 != 1) {
            // Any key that fails the check above takes this path and runs the request directly.
            o = invoke(os);
        } else {
            // os always holds exactly one element, this callable at index 0, as built by call()
            // and getResponse().
            AcsConnectionCallable closure = (AcsConnectionCallable) os[0];
            int i5 = counterB;
            // The bit expression equals i5 + 0x33, so with counterB at its initial 1 it gives 52
            // and counterA becomes 52.
            int i6 = (i5 ^ 0x33) - ~((i5 & 0x33) << 1) - 1;
            counterA = i6 % 128;
            // Forwards using the keys that getResponse also uses, so call() and getResponse() end
            // up on the same path.
            o = dispatch(new Object[]{closure}, -283459872, 283459872, System.identityHashCode(closure));
            int counter = counterA;
            int i8 = (counter & 0x17) + (counter | 0x17);
            counterB = i8 % 128;
        }
        return o;
    }

    AcsConnectionCallable(AcsConnection connection, MessageRequest request) {
        this.connection = connection;
        this.request = request;
    }

    private static Object invoke(Object[] os) {
        try {
            AcsConnectionCallable closure = (AcsConnectionCallable) os[0];
            int i = counterB;
            int i1 = i & 0x37;
            // i1 plus (i ^ 0x37 | i1) equals i + 0x37, so a counterB of 1 gives 56.
            int i2 = i1 + (i ^ 0x37 | i1);
            counterA = i2 % 128;
            MessageResponse result;
            if (i2 % 2 != 0) {
                // The connection sends the request first, and the response is then passed through the
                // static check together with the same request.
                MessageResponse response = closure.connection.send(closure.request);
                result = AcsConnection.validateResponse(response, closure.request);
                int i3 = 15 / 0;
            } else {
                MessageResponse response = closure.connection.send(closure.request);
                result = AcsConnection.validateResponse(response, closure.request);
            }
            int i3 = counterB + 29;
            counterA = i3 % 128;
            if (i3 % 2 != 0) {
                int i4 = 71 / 0;
            }
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions from the round trip are rethrown unchanged, so the executor task
            // sees the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object call() throws Exception {
        // The result is the MessageResponse produced by invoke, returned as Object because the
        // Callable is raw.
        Object result = dispatch(new Object[]{this}, -6096741, 6096742, System.identityHashCode(this));
        return result;
    }

    /**
     * Runs the same path as call() but hands back the typed MessageResponse; an exception from the
     * exchange reaches the caller unwrapped through sneakyThrow.
     */
    private MessageResponse getResponse() throws ThreeDS2ChallengeException {
        return (MessageResponse) dispatch(new Object[]{this}, -283459872, 283459872, System.identityHashCode(this));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the path end; the method itself never returns normally.
        throw (T) thrown;
    }
}
