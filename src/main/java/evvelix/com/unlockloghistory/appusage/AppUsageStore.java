/*
 * Keeps, in private shared preferences, the per-app foreground totals from the last usage query
 * and a flag saying a baseline exists. AppUsageFiller reads these as the previous totals and
 * replaces them after each session.
 */
package evvelix.com.unlockloghistory.appusage;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppUsageStore {

    private static final String PREF_NAME_STARTED = "PREF_NAME_STARTED";

    private static AppUsageStore instance;

    // context associated with an application will live as long as your app does
    private final Context context;
    private final SharedPreferences prefs;

    public static AppUsageStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageStore(context);
        }
        return instance;
    }

    private AppUsageStore(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("AppUsagePrefs", Context.MODE_PRIVATE);
    }

    public void saveUsageStats(Map<String, UsageStats> usageStatsList) {
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing first means packages missing from the latest query lose their stored total and
        // read back as 0.
        editor.clear();

        editor.putBoolean(PREF_NAME_STARTED, true);

        for (String packageName : usageStatsList.keySet()) {
            UsageStats item = usageStatsList.get(packageName);
            editor.putLong(packageName, item.getTotalTimeInForeground());
            Log.d("AppUsageData", "fillAppsData: packageName " + item.getTotalTimeInForeground());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public long getUsageTime(String packageName) {
        // Returns 0 for packages never saved, so their whole current total counts as new usage.
        return prefs.getLong(packageName, 0);
    }

    public boolean hasStarted() {
        return prefs.getBoolean(PREF_NAME_STARTED, false);
    }
}
