package uk.co.evrato.lvis.util;

/**
 * Reports the outcome of an asynchronous call.
 */
public interface ResultCallback<T> {

	void onSuccess(T result);

	void onFailed(String reason);
}
