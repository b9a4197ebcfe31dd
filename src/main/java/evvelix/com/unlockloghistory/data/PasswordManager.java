/*
 * Stores an optional PIN in a private preferences file and keeps an in-memory session flag, shared
 * through one lazily created instance. isUnlocked grants access when the session was unlocked or
 * when no PIN is stored at all. Setting a PIN also unlocks the current session.
 */
package evvelix.com.unlockloghistory.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordManager {
    private static final String PREF_NAME_PIN = "PREF_NAME_PIN";
    /**
     * Created by the first getInstance call; later calls return it and ignore the Context they
     * pass.
     */
    private static PasswordManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    /**
     * Not persisted: it starts false with each new instance and changes only through setPin or
     * setSessionUnlocked.
     */
    private boolean sessionUnlocked;

    private PasswordManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("PasswordPrefs", Context.MODE_PRIVATE);
    }

    public static PasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordManager(context);
        }
        return instance;
    }

    public void setPin(String pinString) {
        prefs.edit().putString(PREF_NAME_PIN, pinString).apply();
        // Marks the session unlocked so the user who just chose the PIN is not asked for it right
        // away.
        sessionUnlocked = true;
    }

    public boolean hasPin() {
        return prefs.contains(PREF_NAME_PIN);
    }

    public boolean checkPin(String text) {
        // Plain string comparison against the stored value; a null text throws
        // NullPointerException.
        return text.equals(prefs.getString(PREF_NAME_PIN, ""));
    }

    public void setSessionUnlocked(boolean sessionUnlocked) {
        this.sessionUnlocked = sessionUnlocked;
    }

    public boolean isUnlocked() {
        // For example, with no PIN stored this returns true even while the session flag is false.
        return sessionUnlocked || !hasPin();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
