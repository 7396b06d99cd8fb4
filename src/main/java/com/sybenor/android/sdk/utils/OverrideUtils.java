package com.sybenor.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * The Tectonic Settings app, a separate tool that edits the SDK's overrides: it is opened with
 * the current overrides as JSON in the "json" extra and returns the edited ones the same way.
 */
public class OverrideUtils {
    private static final String SETTINGS_APP = "com.sybenor.android.tectonicsettings";

    public static boolean isSettingsAppInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(SETTINGS_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent createIntent(Context ctx, JSONObject overrides) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(SETTINGS_APP);
        intent.putExtra("json", overrides.toString());
        return intent;
    }
}
