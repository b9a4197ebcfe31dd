// Stand-in for the Crashlytics SDK (not served here): logs exceptions instead of reporting them.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable t) {
        Log.e("Crashlytics", "logException", t);
    }
}
