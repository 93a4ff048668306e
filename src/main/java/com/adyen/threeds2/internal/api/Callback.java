/*
 * Receives the outcome of an asynchronous call: either its result, or the failure together with a
 * message.
 */
package com.adyen.threeds2.internal.api;

public interface Callback<T> {
	void onResponse(T arg);
	void onFailure(Throwable throwable, String errorMessage);
}
