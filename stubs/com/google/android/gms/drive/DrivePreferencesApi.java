// Stand-in for Google Play services Drive (not served here): keeps the file upload preferences
// in memory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DrivePreferencesApi {
    public static class FileUploadPreferencesResult extends StatusResult<FileUploadPreferences> {
        FileUploadPreferencesResult(Status status, FileUploadPreferences preferences) {
            super(status, preferences);
        }

        public FileUploadPreferences getFileUploadPreferences() { return value; }
    }

    /** Stored preferences; they start as any network (1) with roaming allowed. */
    private final FileUploadPreferences stored = new FileUploadPreferences(1, true);

    DrivePreferencesApi() { }

    /** Returns a copy: changes take effect only through setFileUploadPreferences. */
    public synchronized PendingResult<FileUploadPreferencesResult> getFileUploadPreferences(GoogleApiClient client) {
        FileUploadPreferences copy = new FileUploadPreferences(stored.getNetworkTypePreference(),
                stored.isRoamingAllowed());
        return DriveStorage.done(new FileUploadPreferencesResult(DriveStorage.SUCCESS, copy));
    }

    public synchronized PendingResult<Status> setFileUploadPreferences(GoogleApiClient client,
            FileUploadPreferences preferences) {
        stored.setNetworkTypePreference(preferences.getNetworkTypePreference());
        stored.setRoamingAllowed(preferences.isRoamingAllowed());
        return DriveStorage.done(DriveStorage.SUCCESS);
    }
}
