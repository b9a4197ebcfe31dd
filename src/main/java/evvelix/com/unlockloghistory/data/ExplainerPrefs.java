/*
 * Decides whether a one-time explainer should appear, keeping a shown flag in its own private
 * preferences file. The explainer qualifies once at least five unlock logs exist, and only until
 * the flag is stored as true.
 */
package evvelix.com.unlockloghistory.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ExplainerPrefs {
    private static final String PREF_NAME_SHOW_EXPLAINER = "PREF_NAME_SHOW_EXPLAINER";
    private final SharedPreferences prefs;

    public ExplainerPrefs(Context context) {
        this.prefs = context.getSharedPreferences("EXPLAINER_PREFS", Context.MODE_PRIVATE);
    }

    public boolean shouldShowExplainer(UnlockLogData unlockLogData) {
        // The flag defaults to false when never written. For example, four logs give false even if
        // the explainer was never shown, while five logs with the flag unset give true.
        return !prefs.getBoolean(PREF_NAME_SHOW_EXPLAINER, false) && unlockLogData.getLogs().size() >= 5;
    }

    public void setShowExplainer(boolean shown) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        prefs.edit().putBoolean(PREF_NAME_SHOW_EXPLAINER, shown).commit();
    }
}
