// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (GMS Analytics, not served): one
// instance per process that hands out trackers and keeps every hit they send while the app has not
// opted out, in place of dispatching them to Google's collection servers.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public void setLocalDispatchPeriod(int seconds) {
        // Hits are kept as they are sent: there is no queue to dispatch.
    }

    /** The hits sent so far, oldest first, each a map of GA parameters ("&t", "&ec", "&ea", ...). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    void record(Map<String, String> hit) {
        if (!appOptOut) {
            sentHits.add(hit);
        }
    }
}
