/*
 * Keeps the unlock log list and a set of reported failed-attempt ids in memory, persisted as Gson
 * JSON in a private preferences file behind one lazily created instance. The first getLogs call
 * loads both. Each mutation rewrites the whole list with apply() and then calls the registered
 * ChangeListeners synchronously. New logs go to index 0 with ids from a persisted counter.
 * Deleting a log also deletes its picture file and asks DriveBackup to delete the image.
 */
package evvelix.com.unlockloghistory.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.UiThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.drive.DriveBackup;

public class UnlockLogData {
    private static final String PREF_LOGS = "PREF_LOGS";
    private static final String PREF_NAME_ID = "PREF_NAME_ID";
    private static final String PREF_NAME_UNLOCKLOGS = "PREF_NAME_UNLOCKLOGS";
    private static final String PREF_NAME_REPORTED_FAILED_ATTEMPT = "PREF_NAME_REPORTED_FAILED_ATTEMPT";
    private static UnlockLogData instance;
    private final Context appContext;
    private final DriveBackup driveBackup;
    private final SharedPreferences prefs;
    /**
     * Null until the first getLogs call loads it; the other methods read it through getLogs so
     * that the load happens first.
     */
    List<UnlockLog> logs;
    /**
     * The anonymous TypeToken subclass captures the generic type, so Gson builds an ArrayList of
     * UnlockLog instead of raw maps.
     */
    Type logListType = new TypeToken<ArrayList<UnlockLog>>() {
    }.getType();
    /**
     * Loaded together with the logs on the first getLogs call; the add and remove methods skip
     * their work while it is still null.
     */
    HashSet<Long> reportedFailedIds;
    Type idSetType = new TypeToken<HashSet<Long>>() {
    }.getType();
    List<ChangeListener> listeners = new ArrayList<>();

    private UnlockLogData(Context context) {
        // Keeps the application context rather than the caller's context, since the singleton
        // outlives any single screen.
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREF_LOGS, Context.MODE_PRIVATE);
        this.driveBackup = DriveBackup.getInstance(context);
    }

    @UiThread
    public List<UnlockLog> getLogs() {
        if (this.logs == null) {
            // The logs are loaded before the reported ids, and both loads happen only on this
            // first call.
            loadLogs();
            loadReportedFailedIds();
        }
        return this.logs;
    }

    private void loadReportedFailedIds() {
        Gson gson = new Gson();
        try {
            // A missing entry yields the default string, which Gson parses to null; that case is
            // handled below.
            this.reportedFailedIds = gson.fromJson(this.prefs.getString(PREF_NAME_REPORTED_FAILED_ATTEMPT, ""), this.idSetType);
        } catch (Exception e) {
            // Unparseable JSON is replaced by an empty set, and that set is written back over the
            // stored value.
            this.reportedFailedIds = new HashSet<>();
            Log.e("UnlockLogData", "Error loading reported failed attempts list", e);
            saveReportedFailedIds();
        }
        if (this.reportedFailedIds == null) {
            this.reportedFailedIds = new HashSet<>();
            saveReportedFailedIds();
        }
    }

    private void saveReportedFailedIds() {
        this.prefs.edit().putString(PREF_NAME_REPORTED_FAILED_ATTEMPT, new Gson().toJson(this.reportedFailedIds, this.idSetType)).apply();
    }

    private void loadLogs() {
        Gson gson = new Gson();
        try {
            // Same pattern as the id set: a parse failure or a null result leaves an empty list,
            // which is persisted at once.
            this.logs = gson.fromJson(this.prefs.getString(PREF_NAME_UNLOCKLOGS, ""), this.logListType);
        } catch (Exception e) {
            this.logs = new ArrayList();
            Log.e("UnlockLogData", "Error loading profile list", e);
            saveLogs();
        }
        if (this.logs == null) {
            this.logs = new ArrayList();
            saveLogs();
        }
    }

    @UiThread
    public UnlockLog getLogById(long id) {
        // Linear scan that returns the first log with a matching id, or null when none matches.
        for (UnlockLog log : getLogs()) {
            if (log.getId() == id) {
                return log;
            }
        }
        return null;
    }

    @UiThread
    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    @UiThread
    public void removeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    @UiThread
    public void deleteLogs(List<UnlockLog> unlockLogs) {
        for (UnlockLog log : unlockLogs) {
            removeLogAndPicture(log);
        }
        // Saves and notifies once after all removals, not once per log.
        saveLogs();
        notifyListeners();
    }

    public void deleteLog(UnlockLog log) {
        removeLogAndPicture(log);
        removeReportedFailed(log.getId());
        saveLogs();
        notifyListeners();
    }

    private void removeLogAndPicture(UnlockLog log) {
        Log.d("UnlockLogData", log.toString());
        // UnlockLog does not override equals, so this removes only the same object. The id search
        // below covers a caller holding a different object with the same id, and it removes only
        // the first match.
        if (!getLogs().remove(log)) {
            int index = 0;
            while (index < getLogs().size() && getLogs().get(index).getId() != log.getId()) {
                index++;
            }
            if (index < getLogs().size()) {
                getLogs().remove(index);
            }
        }
        // The local file is deleted whether or not a list entry was found, and the result of
        // delete() is ignored.
        new File(log.getPicturePath()).delete();
        this.driveBackup.deleteImage(log.getPicturePath());
    }

    public boolean hasStoredId() {
        // True once nextId has run at least once.
        return this.prefs.contains(PREF_NAME_ID);
    }

    public UnlockLog getFirstPasswordFailedLog() {
        // The list is newest first, so this returns the most recent failed-password log, or null
        // if there is none.
        for (UnlockLog log : getLogs()) {
            if (log.isPasswordFailed()) {
                return log;
            }
        }
        return null;
    }


    public boolean isReportedFailed(long id) {
        return this.reportedFailedIds.contains(id);
    }

    public void addReportedFailed(long id) {
        if (this.reportedFailedIds != null) {
            this.reportedFailedIds.add(id);
            saveReportedFailedIds();
        }
    }

    public void removeReportedFailed(long id) {
        if (this.reportedFailedIds != null) {
            this.reportedFailedIds.remove(id);
            saveReportedFailedIds();
        }
    }

    @UiThread
    public static UnlockLogData getInstance(Context context) {
        if (instance == null) {
            instance = new UnlockLogData(context);
        }
        return instance;
    }

    @UiThread
    public UnlockLog getLatestLog() {
        if (getLogs().size() > 0) {
            // Index 0 holds the newest log because addLog inserts at the front.
            return getLogs().get(0);
        }
        return null;
    }

    @UiThread
    public void addLog(UnlockLog userUnlockLog) {
        // Any id the caller set is overwritten by the next counter value.
        userUnlockLog.setId(nextId());
        getLogs().add(0, userUnlockLog);
        saveLogs();
        notifyListeners();
    }

    private void saveLogs() {
        // Serializes the entire list on every change; apply() writes to disk asynchronously.
        this.prefs.edit().putString(PREF_NAME_UNLOCKLOGS, new Gson().toJson(getLogs(), this.logListType)).apply();
    }

    @UiThread
    private void notifyListeners() {
        for (ChangeListener listener : this.listeners) {
            listener.onChanged();
        }
    }

    @UiThread
    public void saveLog(UnlockLog unlockLog) {
        Log.d("UnlockLogData", "saveLog() called with: unlockLog = [" + unlockLog + "]");
        // If this exact object is already in the list, it was edited in place, so only saving is
        // needed. Otherwise the entry with the same id is replaced at its position. With no match,
        // the list is unchanged, but saving and notifying still run.
        if (!getLogs().contains(unlockLog)) {
            int index = 0;
            while (index < getLogs().size() && getLogs().get(index).getId() != unlockLog.getId()) {
                index++;
            }
            if (index < getLogs().size()) {
                getLogs().remove(index);
                getLogs().add(index, unlockLog);
            }
        }
        saveLogs();
        notifyListeners();
    }

    private long nextId() {
        // Returns the stored value and then stores value plus one, so ids run 0, 1, 2. apply()
        // updates the in-memory preferences at once, so a second call immediately afterwards
        // already sees the new value.
        int id = this.prefs.getInt(PREF_NAME_ID, 0);
        this.prefs.edit().putInt(PREF_NAME_ID, id + 1).apply();
        return id;
    }

    public interface ChangeListener {
        void onChanged();
    }


}
