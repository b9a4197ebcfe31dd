package evvelix.com.unlockloghistory.b;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Static wrapper around one shared Google Analytics tracker; every send first checks the enabled
 * flag.
 */
public class AnalyticsHelper {

    private static Tracker tracker;

    private static boolean enabled = true;

    /**
     * Lazily creates the tracker once from the application context so it does not hold on to an
     * activity. Not synchronized, so it is meant to be called from one thread.
     */
    private static Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    public static void sendEvent(Context context, String screen, String category, String action, String label, int value) {
        Log.d("Analytics", "sendAnalyticsEvent " + screen + " " + category + " " + action + " " + label + " " + value);
        // The event is logged before this check, so it appears in the log even when sending is
        // off.
        if (!enabled) {
            Log.d("Analytics", "Will not send analytics");
            return;
        }
        Tracker tracker = getTracker(context);
        // A null screen keeps whatever screen name the shared tracker last had, and that name is
        // attached to this event.
        if (screen != null) {
            tracker.setScreenName(screen);
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public static void sendEvent(Context context, String screen, String category, String action, String label) {
        // Events without an explicit value are sent with value 0.
        sendEvent(context, screen, category, action, label, 0);
    }

    public static void sendScreenView(Context context, String name) {
        if (!enabled){
            return;
        }
        Log.d("Analytics", "sendAnalyticsScreen " + name);
        Tracker tracker = getTracker(context);
        // Sets the screen name on the shared tracker, so later events without a screen reuse it.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
