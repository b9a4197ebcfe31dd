/*
 * Counts app openings in a private preferences file and signals a rating prompt only at certain
 * counts, while a show flag that defaults to true stays set.
 */
package evvelix.com.unlockloghistory.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RateManager {
    private static final String PREGS_NAME_OPENED_TIMES = "PREGS_NAME_OPENED_TIMES";
    private static final String PREF_NAME_SHOW_RATE = "PREF_NAME_SHOW_RATE";
    private final SharedPreferences prefs;

    public RateManager(Context context) {
        this.prefs = context.getSharedPreferences("RATE_PREFS", Context.MODE_PRIVATE);
    }

    public boolean shouldShowRate() {
        // Only exact counts match. For example, counts 3, 10 and 20 give true, while 4 or 21 give
        // false; after setShowRate(false), no count gives true.
        return isShowRate() && (getOpenedTimes() == 3 || getOpenedTimes() == 10 || getOpenedTimes() == 20);
    }

    public boolean isShowRate() {
        return prefs.getBoolean(PREF_NAME_SHOW_RATE, true);
    }

    public void setShowRate(boolean showRate) {
        prefs.edit().putBoolean(PREF_NAME_SHOW_RATE, showRate).commit();
    }

    public void incrementOpenedTimes() {
        // Reads the current count (0 when absent) and stores it plus one with a synchronous
        // commit, so the log line below already reads the new value.
        prefs.edit().putInt(PREGS_NAME_OPENED_TIMES, getOpenedTimes() + 1).commit();
        Log.d("RateManager", "Opened Times: " + getOpenedTimes());
    }

    public int getOpenedTimes() {
        return prefs.getInt(PREGS_NAME_OPENED_TIMES, 0);
    }
}
