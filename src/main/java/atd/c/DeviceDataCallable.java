/*
 * Wraps one device data collection as a Callable so it can run on an executor thread. call() and
 * getResult() both enter dispatchCall with a selector triple and their own identity hash.
 * dispatchCall then either runs collect or forwards the call back through dispatchCall. collect
 * asks the collector for raw data and passes it through DeviceDataCollector.transform with the
 * same parameters. Failures from collection leave unwrapped through rethrow.
 */
package atd.c;

import atd.exception.CollectionException;
import atd.model.DeviceDataParameters;
import atd.model.DeviceDataResult;

import java.util.concurrent.Callable;

final class DeviceDataCallable implements Callable {
    /**
     * Static counters shared by every instance and overwritten on each dispatch, each new value
     * reduced modulo 128.
     */
    private static int state;
    private static int seed = 1;
    /**
     * Set once by the constructor; collect reads both fields, so the collector must be non-null
     * before call() runs.
     */
    private DeviceDataParameters parameters;
    private DeviceDataCollector collector;

    DeviceDataCallable(DeviceDataCollector collector, DeviceDataParameters parameters) {
        this.collector = collector;
        this.parameters = parameters;
    }

    // The arithmetic on the selector arguments picks between forwarding the call and collecting the result
    public static Object dispatchCall(Object[] args, int selector, int check, int hash) {
        int notCheck = ~check;
        if (selector * -167 + check * -167 + (~(~selector | notCheck) | ~(notCheck | hash)) * 336 + (~(check | selector) | ~(selector | hash)) * -168
                + (~(selector | ~hash) | notCheck) * 168 != 1) {
            return forwardCall(args);
        }
        return collect(args);
    }

    private static Object forwardCall(Object[] args) {
        DeviceDataCallable callable = (DeviceDataCallable) args[0];
        int unused = 2 % 2;
        int next = seed + 121;
        state = next % 128;
        if (next % 2 != 0) {
            DeviceDataResult result = (DeviceDataResult) dispatchCall(new Object[]{callable}, 412075883, -412075882, System.identityHashCode(callable));
            ((Object) null).hashCode();
            throw null;
        }
        // Re-enters dispatchCall with the same selector triple and identity hash that getResult
        // uses, wrapping the instance in a fresh argument array.
        return (DeviceDataResult) dispatchCall(new Object[]{callable}, 412075883, -412075882, System.identityHashCode(callable));
    }

    private static Object collect(Object[] args) {
        try {
            DeviceDataCallable callable = (DeviceDataCallable) args[0];
            int unused = 2 % 2;
            int currentState = state;
            int low = currentState & 0x73;
            int high = -(-(currentState ^ 0x73 | low));
            int next = ((low | high) << 1) - (high ^ low);
            seed = next % 128;
            int parity = next % 2;
            // Raw collection runs first; transform then receives that output together with the
            // original parameters, so both steps see the same request.
            DeviceDataResult collected = callable.collector.collect(callable.parameters);
            DeviceDataCollector collector = callable.collector;
            DeviceDataResult result = DeviceDataCollector.transform(collected, callable.parameters);
            int currentSeed = seed;
            int toggled = currentSeed & ~0x4b | ~currentSeed & 0x4b;
            int shifted = -(-((currentSeed & 0x4b) << 1));
            int mixed = (toggled & shifted) + (shifted | toggled);
            state = mixed % 128;
            if (mixed % 2 != 0) {
                int unreachable = 64 / 0;
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, including the checked CollectionException, is thrown as is rather than
            // wrapped, so callers of call() see the collector's own exception type.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object call() throws Exception {
        // Passes this instance as the only argument; its identity hash feeds the selection
        // arithmetic in dispatchCall.
        return dispatchCall(new Object[]{this}, -1218116068, 1218116068, System.identityHashCode(this));
    }

    private DeviceDataResult getResult() throws CollectionException {
        return (DeviceDataResult) dispatchCall(new Object[]{this}, 412075883, -412075882, System.identityHashCode(this));
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}
