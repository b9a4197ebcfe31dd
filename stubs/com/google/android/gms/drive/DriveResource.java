// Stand-in for Google Play services Drive (not served here): a file or folder, kept on local
// storage.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public abstract class DriveResource {
    public static class MetadataResult extends StatusResult<Metadata> {
        MetadataResult(Status status, Metadata metadata) { super(status, metadata); }

        public Metadata getMetadata() { return value; }
    }

    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() { return driveId; }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        File entry = DriveStorage.file(client, driveId);
        if (!entry.exists()) return DriveStorage.done(new MetadataResult(DriveStorage.NOT_AVAILABLE, null));
        return DriveStorage.done(new MetadataResult(DriveStorage.SUCCESS,
                DriveStorage.metadata(client, driveId, entry)));
    }

    /** Deletes the resource for good (a folder with all its contents). */
    public PendingResult<Status> delete(GoogleApiClient client) {
        File entry = DriveStorage.file(client, driveId);
        if (driveId.getPath().isEmpty()) return DriveStorage.done(DriveStorage.error("Cannot delete the root"));
        if (!entry.exists()) return DriveStorage.done(DriveStorage.NOT_AVAILABLE);
        return DriveStorage.done(DriveStorage.delete(entry)
                ? DriveStorage.SUCCESS : DriveStorage.error("Unable to delete " + driveId));
    }

    /** Moves the resource to the trash: it and everything below it then report isTrashed(). */
    public PendingResult<Status> trash(GoogleApiClient client) {
        File entry = DriveStorage.file(client, driveId);
        if (driveId.getPath().isEmpty()) return DriveStorage.done(DriveStorage.error("Cannot trash the root"));
        if (!entry.exists()) return DriveStorage.done(DriveStorage.NOT_AVAILABLE);
        try {
            DriveStorage.write(DriveStorage.sidecar(entry, "trashed"), new byte[0]);
            return DriveStorage.done(DriveStorage.SUCCESS);
        } catch (IOException e) {
            return DriveStorage.done(DriveStorage.error(e.getMessage()));
        }
    }
}
