/*
 * Carries an integer error code alongside the usual message and cause, so callers can tell
 * connection and script failures apart from other errors. Instances come from the constructors,
 * from a JSON error reply through create(JSONObject), or by wrapping any Throwable through
 * create(Throwable). isSdkError groups the codes that mark a failure of the SDK connection itself.
 */
package com.sybenor.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Tectonic specific exception.
 */
public class TectonicException extends Exception {

    private static String TAG = TectonicException.class.getSimpleName();

    public static final int ERROR_UNKNOWN = -1;
    public static final int CONFIG_DOWNLOAD_FAILED = -1000;
    public static final int JAVASCRIPT_DOWNLOAD_FAILED = -1001;
    public static final int NOT_CONNECTED = -1002;
    public static final int APPLICATION_OUT_OF_DATE = -1003;
    public static final int SYSTEM_ERROR = -1004;
    public static final int GEO_BLOCKED = -1005;
    public static final int IMPLEMENTATION_ERROR = -1006;
    public static final int JS_RUNTIME_ERROR = -1007;

    private int errorCode;

    public TectonicException(String message, int errorCode) {
        this(message, null, errorCode);
    }

    public TectonicException(String message, Throwable e, int errorCode) {
        super(message, e);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Appending "" turns a null message into the text "null". Any code other than
        // ERROR_UNKNOWN is added, so "Timeout" with NOT_CONNECTED reads "Timeout (-1002)".
        String msg = super.getMessage() + "";
        if (getErrorCode() != ERROR_UNKNOWN)
            msg += " (" + getErrorCode() + ")";

        return msg;
    }

    /**
     * These five codes count as SDK errors. APPLICATION_OUT_OF_DATE, SYSTEM_ERROR, GEO_BLOCKED,
     * IMPLEMENTATION_ERROR and any server-supplied code return false.
     */
    public boolean isSdkError() {
        switch (errorCode) {
            case NOT_CONNECTED:
            case CONFIG_DOWNLOAD_FAILED:
            case JAVASCRIPT_DOWNLOAD_FAILED:
            case JS_RUNTIME_ERROR:
            case ERROR_UNKNOWN:
                return true;
        }
        return false;
    }

    /**
     * Expects {"details":{"code":...}}, and a missing details object or code throws JSONException.
     * Without a message, code 42 gives "Error: 42".
     */
    public static TectonicException create(JSONObject json) throws JSONException {
        JSONObject details = json.getJSONObject("details");
        int code = details.getInt("code");
        String msg = "Error: " + code;
        // The message from "details" replaces the default when it holds one.
        if (details.has("message"))
            msg = details.getString("message");
        return new TectonicException(msg, code);
    }

    /**
     * An existing TectonicException is returned as is and keeps its code. Anything else becomes
     * ERROR_UNKNOWN, with the original as its cause.
     */
    public static TectonicException create(Throwable e) {
        if (e instanceof TectonicException) {
            return (TectonicException) e;
        } else {
            return new TectonicException(e.getMessage(), e, ERROR_UNKNOWN);
        }
    }
}
