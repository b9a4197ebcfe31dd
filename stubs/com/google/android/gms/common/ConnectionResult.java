// Stand-in for Google Play services (not served here): the outcome of a connection attempt; code
// 0 is success.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() { return errorCode == 0; }

    /** The stand-in never carries a resolution intent. */
    public boolean hasResolution() { return false; }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Nothing to start: there is no resolution intent.
    }

    public int getErrorCode() { return errorCode; }

    @Override
    public String toString() { return "ConnectionResult{errorCode=" + errorCode + "}"; }
}
