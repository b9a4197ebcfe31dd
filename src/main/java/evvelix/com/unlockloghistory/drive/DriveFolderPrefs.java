/*
 * Stores the encoded Drive folder id in a private preferences file, shared by DriveBackup through
 * a singleton that keeps the first context given.
 */
package evvelix.com.unlockloghistory.drive;

import android.content.Context;
import android.content.SharedPreferences;

public class DriveFolderPrefs {
    private static DriveFolderPrefs instance;
    private final Context context;
    private final SharedPreferences preferences;

    private DriveFolderPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
    }

    public static DriveFolderPrefs getInstance(Context context) {
        if (instance == null)
            instance = new DriveFolderPrefs(context);
        return instance;
    }

    public void setFolderId(String id) {
        // Writing null removes the entry, so getFolderId returns null and the next backup creates
        // a new folder.
        preferences.edit().putString("KEY_INTRUDER_FOLDER_ID", id).apply();
    }

    public String getFolderId() {
        return preferences.getString("KEY_INTRUDER_FOLDER_ID", null);
    }

}
