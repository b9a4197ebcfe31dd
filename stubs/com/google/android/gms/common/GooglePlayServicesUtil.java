// Stand-in for Google Play services (not served here): error dialog helper; there is never a
// dialog to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
