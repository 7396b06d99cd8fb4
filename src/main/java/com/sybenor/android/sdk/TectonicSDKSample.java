/*
 * Sample subclass of TectonicSDK that exposes two calls, vote and login. Each puts its arguments
 * into a JSONObject and hands it, with a method name and the caller's callback, to the inherited
 * exec. getInstance lazily fills the inherited shared instance field, built from the application
 * context.
 */
package com.sybenor.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TectonicSDKSample extends TectonicSDK {

    private static transient String TAG = "TectonicSDKSample";

    public TectonicSDKSample(Context context) {
        super(context.getApplicationContext());
    }

    public static TectonicSDKSample getInstance(Context context) {
        if (instance == null) {
            instance = new TectonicSDKSample(context);
        }
        return (TectonicSDKSample) instance;
    }

    /**
     * Sends {"contestantId": contestantId, "votes": votes} as "vote". A JSONException while
     * building the arguments goes to callback.error, and exec is then never reached.
     */
    public void vote(String contestantId, int votes, final Callback<JSONObject> callback) {
        try {
            JSONObject args = new JSONObject();
            args.put("contestantId", contestantId);
            args.put("votes", votes);
            exec("vote", args, callback);
        } catch (JSONException e) {
            callback.error(e);
        }
    }

    public void login(final Callback<JSONObject> callback) {
        try {
            JSONObject args = new JSONObject();
            exec("login", args, callback);
        } catch (Exception e) {
            callback.error(e);
        }
    }
}
