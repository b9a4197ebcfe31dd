package evvelix.com.unlockloghistory.f;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page, like AboutFragment.openPublisherStore does for the publisher.
 */
public class RateUsHelper {

    /**
     * Tries the store app's market scheme first and falls back to the web page when no app handles
     * it. If no browser exists either, the ActivityNotFoundException reaches the caller.
     */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
