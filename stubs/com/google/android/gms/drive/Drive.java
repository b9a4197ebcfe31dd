// Stand-in for Google Play services Drive (not served here): a small working Drive kept in the
// app's
// own storage (getFilesDir()/drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();
    public static final DrivePreferencesApi DrivePreferencesApi = new DrivePreferencesApi();

    private Drive() {
    }
}
