// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// IntentUtils.safeStartActivity, as TweetTools calls it.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    /**
     * Starts the intent when some activity resolves it; false when none does.
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
