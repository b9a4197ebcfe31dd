// Stand-in for Google Play services Drive (not served here): entry points of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public static class MetadataBufferResult extends StatusResult<MetadataBuffer> {
        MetadataBufferResult(Status status, MetadataBuffer buffer) { super(status, buffer); }

        public MetadataBuffer getMetadataBuffer() { return value; }

        /** Nothing to free: the buffer is a plain list. */
        public void release() {
        }
    }

    public static class DriveContentsResult extends StatusResult<DriveContents> {
        DriveContentsResult(Status status, DriveContents contents) { super(status, contents); }

        public DriveContents getDriveContents() { return value; }
    }

    DriveApi() { }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        DriveStorage.root(client);
        return new DriveFolder(new DriveId(""));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return DriveStorage.done(new DriveContentsResult(DriveStorage.SUCCESS, new DriveContents()));
    }
}
