// Stand-in for Google Play services Drive (not served here): a snapshot of one resource's metadata.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final boolean trashed;

    Metadata(DriveId driveId, String title, boolean trashed) {
        this.driveId = driveId;
        this.title = title;
        this.trashed = trashed;
    }

    public boolean isTrashed() { return trashed; }
    public String getTitle() { return title; }
    public DriveId getDriveId() { return driveId; }
}
