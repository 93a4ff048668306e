/*
 * Runs device data collection in the background and hands the work to a caller-supplied callback.
 * The constructor builds one DeviceDataCollector from its two arguments. start asks
 * DeviceDataCollector.dispatchCollector for a Callable bound to that collector and the given
 * parameters, wraps it in a CallbackTask with the callback, and submits it to a three-thread pool
 * without waiting. release frees the collector and clears the field, so a later release finds null
 * and does nothing.
 */
package atd.c;

import atd.async.CallbackTask;
import atd.async.ResultCallback;
import atd.model.DeviceDataParameters;
import atd.model.DeviceDataResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DeviceDataManager {
    private static int state;
    private static int seed = 1;
    /**
     * Fixed pool of three threads, so at most three collection tasks run at once and further
     * submissions wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private DeviceDataCollector collector;
    /**
     * Shared by every task this manager starts; each CallbackTask gets the same instance.
     */
    private final ResultCallback<DeviceDataResult> callback;

    public DeviceDataManager(String str, Object obj, ResultCallback<DeviceDataResult> callback) {
        this.collector = new DeviceDataCollector(str, obj);
        this.callback = callback;
    }

    // The arithmetic on the selector arguments picks between submitting a collection task and releasing the collector
    public static Object dispatchAction(Object[] args, int selector, int check, int hash) {
        int notCheck = ~check;
        int notHash = ~hash;
        if (selector * 46 + check * 46 + (~(notCheck | notHash) | selector) * -90 + (~(check | selector) | ~(notCheck | hash)) * -45
                + (~(selector | notHash) | (~(~selector | hash) | notCheck)) * 45 != 1) {
            Object[] callableArgs = new Object[2];
            DeviceDataManager manager = (DeviceDataManager) args[0];
            DeviceDataParameters parameters = (DeviceDataParameters) args[1];
            int unused = 2 % 2;
            // The collector fills slot 0 and the parameters slot 1 of the array handed to
            // dispatchCollector, alongside the collector's identity hash.
            DeviceDataCollector collector = (DeviceDataCollector) (callableArgs[0] = manager.collector);
            callableArgs[1] = parameters;
            Callable deviceData = (Callable) DeviceDataCollector.dispatchCollector(callableArgs, -1002560179, 1002560180,
                    System.identityHashCode(collector));
            CallbackTask task = new CallbackTask<>(manager.callback, deviceData);
            // Submission returns at once and the returned Future is dropped, so start never waits
            // for or sees the result itself.
            manager.executor.submit(task);
            int next = seed + 3;
            state = next % 128;
            int parity = next % 2;
            return null;
        }
        return releaseCollector(args);
    }

    private static Object releaseCollector(Object[] args) {
        DeviceDataManager manager = (DeviceDataManager) args[0];
        int unused = 2 % 2;
        int current = seed;
        int next = current + 7;
        state = next % 128;
        int parity = next % 2;
        DeviceDataCollector collector = manager.collector;
        // The null check makes release idempotent: once the first call clears the field, later
        // calls skip the release and only update the counters.
        if (collector != null) {
            int xor = current ^ 0x45;
            int doubled = (current & 0x45 | xor) << 1;
            int negated = -xor;
            int mixed = (doubled & negated) + (doubled | negated);
            state = mixed % 128;
            if (mixed % 2 != 0) {
                collector.release();
                manager.collector = null;
                ((Object) null).hashCode();
                throw null;
            }
            // The collector is released first and only then detached from the manager.
            collector.release();
            manager.collector = null;
        }
        int last = seed + 79;
        state = last % 128;
        if (last % 2 != 0) {
            int unreachable = 37 / 0;
        }
        return null;
    }

    public final void release() {
        // Only the manager goes into the argument array; releaseCollector reads nothing else.
        dispatchAction(new Object[]{this}, -923573567, 923573568, System.identityHashCode(this));
    }

    public final void start(DeviceDataParameters parameters) {
        // Passes the manager and the parameters as a two-element array, which the submitting
        // branch of dispatchAction reads in that order.
        dispatchAction(new Object[]{this, parameters}, 1877211052, -1877211052, System.identityHashCode(this));
    }
}
