// Stand-in for Google Play services Drive (not served here): a file resource.
package com.google.android.gms.drive;

public class DriveFile extends DriveResource {
    DriveFile(DriveId driveId) { super(driveId); }
}
