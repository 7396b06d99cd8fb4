/*
 * Wraps one Google Analytics Tracker built in the constructor. The constructor sets a 2-second
 * local dispatch period, a 300-second session timeout and automatic activity tracking, then sends
 * one screen view. Every trackEvent overload ends in the four-argument form, which builds and
 * sends an event hit.
 */
package co.evrato.mercury.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class GoogleAnalyticsTracker {
    private Tracker tracker;

    public GoogleAnalyticsTracker(Context context,  String trackingId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setLocalDispatchPeriod(2);

        tracker = analytics.newTracker(trackingId);
        tracker.setSessionTimeout(300);
        tracker.enableAutoActivityTracking(true);

        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, null)
                .build());
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, -1);
    }

    public void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category)
               .setAction(action);

        // A null or empty label leaves the hit without a label.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }

        // The -1 passed by the shorter overloads, and any value of zero or below, leave the hit
        // without a value.
        if (value > 0) {
            builder.setValue(value);
        }

        tracker.send(builder.build());
    }
}
