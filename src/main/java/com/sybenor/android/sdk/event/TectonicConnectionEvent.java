/*
 * Reports the result of connecting: success carries a vars JSONObject and failure carries a
 * TectonicException. No separate state is stored, so isConnected is true exactly when no error is
 * held. An event built with a null error therefore also counts as connected, and getErrorMessage
 * then returns null.
 */
package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

public class TectonicConnectionEvent {
    private JSONObject vars;
    private TectonicException error;

    public TectonicConnectionEvent(JSONObject vars) {
        this.vars = vars;
    }

    public TectonicConnectionEvent(TectonicException error) {
        this.error = error;
    }

    public JSONObject getVars() {
        return vars;
    }

    public void setVars(JSONObject vars) {
        this.vars = vars;
    }

    public String getErrorMessage() {
        return error == null ? null : error.getMessage();
    }

    public TectonicException getError() {
        return error;
    }

    public boolean isConnected() {
        return error == null;
    }

    @Override
    public String toString() {
        return "TectonicConnectionEvent{" +
                "isConnected=" + isConnected() +
                ", vars=" + vars +
                ", error='" + error + '\'' +
                '}';
    }
}
