/*
 * Pairs a Callable with a Callback: run() executes the call on whichever thread runs it, then
 * posts the outcome to the callback on the main thread.
 */
package com.adyen.threeds2.internal.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs a call on the thread that runs this (a worker thread) and hands its result or failure to the
 * callback on the main thread.
 */
public final class Executable<T> implements Runnable {

    private final Callback<T> callback;
    private final Callable<T> callable;
    /**
     * The Handler is bound to the main Looper, so callbacks land on the main thread even when the
     * object is built on a worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Executable(Callback<T> callback, Callable<T> callable) {
        this.callback = callback;
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            final T result = callable.call();
            handler.post(() -> callback.onResponse(result));
        } catch (final Exception e) {
            // Only Exceptions are caught, and the message passed along is the exception's class
            // name, such as java.io.IOException.
            handler.post(() -> callback.onFailure(e, e.getClass().getName()));
        }
    }
}
