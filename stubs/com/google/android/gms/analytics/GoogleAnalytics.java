// Stand-in for the Google Analytics (Play services) SDK (not served here): hands out trackers
// that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracking id is ignored; the real SDK binds the tracker to it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
