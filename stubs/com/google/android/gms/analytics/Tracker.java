// Stand-in for the Google Analytics (Play services) SDK (not served here): logs each hit instead
// of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Nothing is collected by the stand-in.
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sorted = new TreeMap<>(hit);
        if (screenName != null) {
            sorted.put("&cd", screenName);
        }
        Log.d("GAv4", "Hit: " + sorted);
    }
}
