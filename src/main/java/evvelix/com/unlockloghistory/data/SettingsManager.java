/*
 * Gives typed access to app settings through one lazily created instance, with every key taken
 * from a string resource. Values this class also writes go to a private "DataPrefs" file, while
 * three toggles without setters here are read from the default preferences. It also holds the rule
 * that decides which unlock logs a list filter shows.
 */
package evvelix.com.unlockloghistory.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.data.pojo.UnlockLog;

public class SettingsManager {
    /**
     * Built on the first getInstance call; later calls return it regardless of the Context they
     * pass.
     */
    private static SettingsManager instance;
    private final SharedPreferences defaultPrefs;
    private final SharedPreferences dataPrefs;

    /**
     * Used on every call to resolve the resource key strings.
     */
    private final Context context;

    private SettingsManager(Context context) {
        this.context = context;
        dataPrefs = context.getSharedPreferences("DataPrefs", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void setDaysToSave(int daysToSave) {
        dataPrefs.edit()
                .putInt(context.getString(R.string.pref_key_days_to_save), daysToSave)
                .apply();
    }

    public int getDaysToSave() {
        // Defaults to 2 when never set.
        return dataPrefs.getInt(context.getString(R.string.pref_key_days_to_save), 2);
    }

    public void setLastTimeOpened(long time) {
        dataPrefs.edit()
                .putLong(context.getString(R.string.pref_key_lasttimeopened), time)
                .apply();
    }

    public long getLastTimeOpened() {
        // Returns 0 when no opening time has been stored yet.
        return dataPrefs.getLong(context.getString(R.string.pref_key_lasttimeopened), 0);
    }

    public boolean isShowNotOpenedApp() {
        // Read from the default preferences with a default of true; this class has no setter for
        // it.
        return defaultPrefs.getBoolean(context.getString(R.string.pref_key_show_not_opened_app), true);
    }

    public SharedPreferences getDataPrefs() {
        return dataPrefs;
    }

    public boolean isServiceEnabled() {
        // Default preferences, with a default of true; this class has no setter for it.
        return defaultPrefs.getBoolean(context.getString(R.string.pref_key_service_enabled), true);
    }

    public int getLastSelectedFilter() {
        // Defaults to filter 1, which UnlockLogFilter treats like any unlisted value and matches
        // every log.
        return dataPrefs.getInt(context.getString(R.string.pref_key_last_selected_filter), 1);
    }

    public void setLastSelectedFilter(int filter) {
        dataPrefs.edit()
                .putInt(context.getString(R.string.pref_key_last_selected_filter), filter)
                .apply();
    }

    public boolean isDrive() {
        // Stored in DataPrefs with a default of false, unlike the default-preferences flag read by
        // isDummyDriveWifi.
        return dataPrefs.getBoolean(context.getString(R.string.pref_key_drive), false);
    }

    public void setDrive(boolean drive) {
        dataPrefs.edit()
                .putBoolean(context.getString(R.string.pref_key_drive), drive)
                .apply();
    }

    public boolean isDummyDriveWifi() {
        return defaultPrefs.getBoolean(context.getString(R.string.pref_key_dummy_drive_wifi), true);
    }

    public void setDummyFinishedOnboarding(boolean finished) {
        dataPrefs.edit()
                .putBoolean(context.getString(R.string.pref_key_dummy_finished_onboarding), finished)
                .apply();
    }

    public boolean isDummyFinishedOnboarding() {
        return dataPrefs.getBoolean(context.getString(R.string.pref_key_dummy_finished_onboarding), false);
    }

    /**
     * Pure check of a single log against a filter number, with no stored state.
     */
    public static class UnlockLogFilter {
        // 2: sessions of at least 20 seconds, 3: saved logs, 4: failed password attempts, else: all
        public static boolean matches(UnlockLog log, int currentFilter) {
            switch (currentFilter) {
                case 2:
                    // Duration is screen-off minus screen-on time in milliseconds, so 20000 means
                    // 20 seconds. For example, 19999 is excluded, and a log whose screen-off time
                    // is still -1 gives a negative duration and is excluded too.
                    if (log.getDuration() < 20000) {
                        return false;
                    }
                    break;
                case 3:
                    if (!log.isSave()) {
                        return false;
                    }
                    break;
                case 4:
                    if (!log.isPasswordFailed()) {
                        return false;
                    }
                    break;
            }
            // Filter 1 and any unknown number fall through the switch and match every log.
            return true;
        }
    }
}
