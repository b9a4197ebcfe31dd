/*
 * Answers which settings still need the user's attention and keeps two countdown counters in the
 * SETTINGS_PREFS store. shouldShowSettingsWarning combines three checks: Drive off, device admin
 * pending on a secure device, and usage access missing on Lollipop or newer. Each counter defaults
 * to 2 and reports as present until it is decremented below zero.
 */
package evvelix.com.unlockloghistory.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import evvelix.com.unlockloghistory.appusage.AppUsageFiller;
import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;

/**
 * Manages settings queries/saves and common code related to settings.
 * Responsible for questions like:
 * - Answer the question is usage stats setting needed.
 * - Save/load prompting counter
 */
public class SettingsManager {

    public static final String PREF_NAME_SET_PIN_COUNTER = "PREF_NAME_SET_PIN_COUNTER";
    public static final String PREF_NAME_PROMPT_MESSAGE_CENTER_COUNTER = "PREF_NAME_PROMPT_MESSAGE_CENTER_COUNTER";

    /**
     * Created on first request and then shared; later calls ignore their context argument.
     */
    private static SettingsManager instance;
    private final SharedPreferences prefs;
    private final Context appContext;

    private SettingsManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to the
        // caller's activity.
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("SETTINGS_PREFS", Context.MODE_PRIVATE);
    }

    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void decrementPinCounter() {
        // An unset counter reads as 2, so the first call stores 1; the log shows the value from
        // before the decrement.
        int counter = prefs.getInt(PREF_NAME_SET_PIN_COUNTER, 2);
        prefs.edit().putInt(PREF_NAME_SET_PIN_COUNTER, counter - 1).apply();
        Log.d("SettingsManager", "newSession: setPinCounter: " + counter);
    }

    public boolean hasPinCounter() {
        // True for 2, 1 and 0, so it turns false once the third decrement stores -1.
        return prefs.getInt(PREF_NAME_SET_PIN_COUNTER, 2) > -1;
    }

    public boolean isDriveDisconnected() {
        // Delegates to the data-package SettingsManager, which holds the Drive flag.
        return !evvelix.com.unlockloghistory.data.SettingsManager.getInstance(appContext).isDrive();
    }

    public boolean isDeviceAdminPending() {
        return !DeviceAdminHelper.isDeviceAdminActive(appContext) &&
                DeviceAdminHelper.isDeviceSecure(appContext);
    }

    public boolean isLollipopOrNewer() {
        // Usage stats access was introduced in Lollipop.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isUsageStatsNeeded() {
        // Short-circuits below Lollipop, so AppUsageFiller is never asked on those versions.
        return isLollipopOrNewer() &&
                !AppUsageFiller.getInstance(appContext).hasUsageAccess();
    }

    public boolean shouldShowSettingsWarning() {
        return isDriveDisconnected() || isDeviceAdminPending() || isUsageStatsNeeded();
    }

    public boolean hasPromptCounter() {
        // Same rule as the PIN counter: three decrements from the default of 2 make this false.
        return prefs.getInt(PREF_NAME_PROMPT_MESSAGE_CENTER_COUNTER, 2) > -1;
    }

    public void decrementPromptCounter() {
        int counter = prefs.getInt(PREF_NAME_PROMPT_MESSAGE_CENTER_COUNTER, 2);
        prefs.edit().putInt(PREF_NAME_PROMPT_MESSAGE_CENTER_COUNTER, counter - 1).apply();
        Log.d("SettingsManager", "promptSettingMessages: promptCounter: " + counter);
    }
}
