// Stand-in for com.google.android.gms.analytics.Tracker (GMS Analytics, not served): adds its
// tracking id and settings to each hit and hands it to its GoogleAnalytics, which keeps it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setSessionTimeout(long seconds) {
        // No sessions are kept: every hit stands alone.
    }

    public void enableAutoActivityTracking(boolean enabled) {
        // No activity lifecycle is watched: only the hits sent through send() are kept.
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        analytics.record(hit);
    }
}
