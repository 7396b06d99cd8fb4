/*
 * Lets an Activity edit SDK overrides through a separate settings app. openTectonicSettingsApp
 * first checks that the app is installed. It then asynchronously fetches the current overrides
 * from TectonicSDKBridge and starts the app for a result with an Intent built from them.
 * overrideTectonicSettings takes an Intent whose "json" string extra holds the edited overrides
 * and passes them to setOverrides. Failures in either step are logged and shown to the user as a
 * long Toast.
 */
package com.sybenor.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sybenor.android.sdk.utils.OverrideUtils;

import org.json.JSONObject;

public class TectonicSettingsManager {

    private static final String TAG = "TectonicSettingsManager";

    public static void openTectonicSettingsApp(final Activity activity, final int requestCode) {
        if (!OverrideUtils.isSettingsAppInstalled(activity)) {
            Log.d(TAG, "openTectonicSettingsApp isSettingsAppInstalled=false");
            Toast.makeText(activity, "Please install Tectonic Settings app", Toast.LENGTH_LONG).show();
            return;
        }

        // The Activity is started only in onSuccess, so nothing is launched when fetching the
        // overrides fails; requestCode is passed through unchanged for the caller to match on.
        TectonicSDKBridge.getInstance(activity).getOverrides(new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onSuccess overrides=" + jsonObject);
                activity.startActivityForResult(OverrideUtils.createIntent(activity, jsonObject), requestCode);
            }

            @Override
            protected void onError(TectonicException e) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onError error=" + e.getMessage());
                // Falls back to toString when the exception has no message, so the Toast always
                // has text to show.
                Toast.makeText(activity, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void overrideTectonicSettings(final Activity activity, Intent data) {
        Log.d(TAG, "overrideTectonicSettings");
        try {
            // Any exception here is caught below and shown as a Toast, whether it comes from
            // reading the extra, parsing it or starting setOverrides. The callback reports only
            // failures of the call itself.
            JSONObject overrides = new JSONObject(data.getStringExtra("json"));
            TectonicSDKBridge.getInstance(activity).setOverrides(overrides, new TectonicSDK.Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onSuccess jsonObject=" + jsonObject);
                }

                @Override
                protected void onError(TectonicException error) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onError error=" + error.getMessage());
                    Toast.makeText(activity, error.getMessage() != null ? error.getMessage() : error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
