// Stand-in for Google Play services Drive (not served here): upload network and roaming
// preferences.
package com.google.android.gms.drive;

public class FileUploadPreferences {
    private int networkTypePreference;
    private boolean roamingAllowed;

    FileUploadPreferences(int networkTypePreference, boolean roamingAllowed) {
        this.networkTypePreference = networkTypePreference;
        this.roamingAllowed = roamingAllowed;
    }

    public void setNetworkTypePreference(int networkTypePreference) {
        this.networkTypePreference = networkTypePreference;
    }

    public int getNetworkTypePreference() { return networkTypePreference; }

    public void setRoamingAllowed(boolean roamingAllowed) {
        this.roamingAllowed = roamingAllowed;
    }

    public boolean isRoamingAllowed() { return roamingAllowed; }
}
