// Stand-in for Google Play services Drive (not served here): a folder resource, a directory on
// local storage.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFolder extends DriveResource {
    public static class DriveFolderResult extends StatusResult<DriveFolder> {
        DriveFolderResult(Status status, DriveFolder folder) { super(status, folder); }

        public DriveFolder getDriveFolder() { return value; }
    }

    public static class DriveFileResult extends StatusResult<DriveFile> {
        DriveFileResult(Status status, DriveFile file) { super(status, file); }

        public DriveFile getDriveFile() { return value; }
    }

    DriveFolder(DriveId driveId) { super(driveId); }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        // The work is done on the calling thread before await; in Play services such calls return
        // at once and finish asynchronously.
        File[] entries = DriveStorage.file(client, getDriveId()).listFiles();
        if (entries == null) {
            return DriveStorage.done(new DriveApi.MetadataBufferResult(DriveStorage.NOT_AVAILABLE, null));
        }
        Arrays.sort(entries);
        List<Metadata> children = new ArrayList<>();
        for (File entry : entries) {
            if (entry.getName().startsWith(".")) continue;
            children.add(DriveStorage.metadata(client, getDriveId().child(entry.getName()), entry));
        }
        MetadataBuffer buffer = new MetadataBuffer(children);
        return DriveStorage.done(new DriveApi.MetadataBufferResult(DriveStorage.SUCCESS, buffer));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File dir = DriveStorage.file(client, getDriveId());
        if (!dir.isDirectory()) return DriveStorage.done(new DriveFolderResult(DriveStorage.NOT_AVAILABLE, null));
        try {
            File created = DriveStorage.create(dir, changeSet.title, null);
            return DriveStorage.done(new DriveFolderResult(DriveStorage.SUCCESS,
                    new DriveFolder(getDriveId().child(created.getName()))));
        } catch (IOException e) {
            return DriveStorage.done(new DriveFolderResult(DriveStorage.error(e.getMessage()), null));
        }
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        File dir = DriveStorage.file(client, getDriveId());
        if (!dir.isDirectory()) return DriveStorage.done(new DriveFileResult(DriveStorage.NOT_AVAILABLE, null));
        try {
            byte[] content = contents != null ? contents.toByteArray() : new byte[0];
            File created = DriveStorage.create(dir, changeSet.title, content);
            return DriveStorage.done(new DriveFileResult(DriveStorage.SUCCESS,
                    new DriveFile(getDriveId().child(created.getName()))));
        } catch (IOException e) {
            return DriveStorage.done(new DriveFileResult(DriveStorage.error(e.getMessage()), null));
        }
    }
}
