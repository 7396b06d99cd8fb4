package uk.co.evrato.enmasse.util;

/**
 * Reports the outcome of an asynchronous call.
 */
public interface ResultCallback {

    void onSuccess(Object result);

    void onFailure(String reason);
}
