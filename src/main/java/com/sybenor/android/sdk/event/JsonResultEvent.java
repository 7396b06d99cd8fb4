/*
 * Carries the outcome of one call, tagged by methodID. The two constructors set either a JSON
 * result or an error wrapped by TectonicException.create, leaving the other field null. isError
 * reports whether the error field is set, and toString prints only the parts that are present.
 */
package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

public class JsonResultEvent {
    private static String TAG = "JsonResultEvent";
    private String methodID;
    private JSONObject json;
    private TectonicException error;

    public JsonResultEvent(String methodID, JSONObject json) {
        this.methodID = methodID;
        this.json = json;
    }

    public JsonResultEvent(String methodID, Throwable error) {
        this.methodID = methodID;
        this.error = TectonicException.create(error);
    }

    public String getMethodID() {
        return methodID;
    }

    public JSONObject getJson() {
        return json;
    }

    public TectonicException getError() {
        return error;
    }

    public boolean isError() {
        return error != null;
    }

    @Override
    public String toString() {
        // For a success event this yields, for example, JsonResultEvent{methodID='vote',
        // json={...}} with no error part.
        final StringBuilder sb = new StringBuilder("JsonResultEvent{");
        sb.append("methodID='").append(methodID).append('\'');
        if (json != null) {
            sb.append(", json=").append(json);
        }
        if (error != null) {
            sb.append(", error=").append(error);
        }
        sb.append('}');
        return sb.toString();
    }
}
