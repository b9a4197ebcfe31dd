/*
 * Backs up photo files to a folder in the user's Google Drive through one shared GoogleApiClient.
 * Uploads and deletes run only when the Drive setting is on, and are queued on a single worker
 * thread. Each job there blocks to connect the client, then resolves the app folder from the id
 * kept in DriveFolderPrefs, and then does its work with awaited Drive calls. connect and
 * onActivityResult sign the user in on the caller's side and turn the Drive setting on, while
 * disconnect queues removal of the folder and its stored id.
 */
package evvelix.com.unlockloghistory.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DrivePreferencesApi;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.FileUploadPreferences;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriveBackup {
    /**
     * Lazily created singleton; the instance keeps only the application context, not the Activity
     * or Context passed to getInstance.
     */
    private static DriveBackup instance;

    private final Context context;
    private final GoogleApiClient client;
    private final DriveFolderPrefs folderPrefs;
    private final SettingsManager settings;
    /**
     * One thread, so queued uploads, deletes and the disconnect job run one at a time in
     * submission order and never overlap on the shared client and folder.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Cached Drive folder, set by ensureAppFolder and cleared by the disconnect job; it is read
     * and written only from executor jobs.
     */
    private DriveFolder appFolder;

    public static DriveBackup getInstance(Context context) {
        if (instance == null) {
            instance = new DriveBackup(context);
        }

        return instance;
    }

    private DriveBackup(Context context) {
        // Only the per-file scope is requested, so the client works with the files and folders
        // this app creates.
        client = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .build();
        folderPrefs = DriveFolderPrefs.getInstance(context.getApplicationContext());
        settings = SettingsManager.getInstance(context);
        this.context = context.getApplicationContext();
    }

    public void uploadImage(final String path) {
        // When Drive backup is off in settings, nothing is queued and the call returns at once.
        if (settings.isDrive()) {
            Log.d("DriveBackupImp", "uploadImage() called with: path = [" + path + "]");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each step blocks the worker thread, and a failure ends the job with only a
                    // log line, so the photo is not uploaded or retried.
                    if (!connectToDrive()) return;

                    if (!ensureAppFolder()) return;

                    uploadFile(path);
                }
            });
        }
    }

    public void deleteImage(final String path) {
        if (settings.isDrive()) {
            Log.d("DriveBackupImp", "deleteImage() called with: path = [" + path + "]");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!connectToDrive()) return;

                    if (!ensureAppFolder()) return;

                    // Files are matched by bare file name, because uploadFile titles each Drive
                    // file with File.getName().
                    String name = new File(path).getName();
                    DriveApi.MetadataBufferResult result = appFolder.listChildren(client).await();

                    if (result.getStatus().isSuccess()) {
                        for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
                            Metadata metadata = result.getMetadataBuffer().get(i);
                            // Trashed entries are skipped, and only the first untrashed title
                            // match is deleted even if several files share the name.
                            if (metadata.isTrashed()) continue;
                            if (metadata.getTitle().equals(name)) {
                                Status status = metadata.getDriveId().asDriveFile().delete(client).await();
                                if (!status.isSuccess()) {
                                    Log.d("DriveBackupImp", "run: unable to delete file from drive");
                                }
                                // The metadata buffer is released before returning, whether or not
                                // a match was found.
                                result.release();
                                return;
                            }
                        }
                        result.release();

                        Log.d("DriveBackupImp", "run: No file found matching: " + name);
                    }
                }
            });
        }
    }


    public void disconnect(boolean pauseUntilDeleteFinishes) {
        // When the client is not connected nothing is queued, so the Drive folder and the stored
        // id stay in place.
        if (client.isConnected()) {
            AnalyticsEvents.DriveBackupEvents.sendDisabled(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the folder is deleted while the client is still connected,
                    // the id is then cleared so a later ensureAppFolder creates a fresh folder,
                    // and only then does the client disconnect.
                    deleteAppFolder();
                    folderPrefs.setFolderId(null);
                    client.disconnect();
                    appFolder = null;
                }
            });
        }
    }

    /**
     * With no stored or usable folder, ensureAppFolder creates a new one first, and that folder is
     * then deleted straight away. The delete is awaited, so it ends before disconnect clears the
     * folder id and disconnects the client.
     */
    private void deleteAppFolder() {
        ensureAppFolder();
        if (appFolder != null)
            appFolder.delete(client).await();
    }

    private boolean connectToDrive() {
        Log.d("DriveBackupImp", "connectToDrive");
        // Called only from executor jobs, because blockingConnect waits on the calling thread
        // until the connection settles.
        if (!client.isConnected()) {
            ConnectionResult res = client.blockingConnect();
            if (!res.isSuccess()) {
                Log.d("DriveBackupImp", "connectToDrive: Unable to connect");
                return false;
            }
        }
        return true;
    }


    /**
     * Resolves appFolder from the stored id, falling back to creating a new folder in the Drive
     * root and storing its id; returns false only when that creation fails.
     */
    private boolean ensureAppFolder() {
        // check in prefs
        if (folderPrefs.getFolderId() != null) {
            // When an id is stored, the cached folder is replaced on every call and checked
            // against Drive again.
            appFolder = DriveId.decodeFromString(folderPrefs.getFolderId()).asDriveFolder();
            DriveResource.MetadataResult result = appFolder.getMetadata(client).await();
            if (!result.getStatus().isSuccess()) {
                // something wrong
                Log.d("DriveBackupImp", "checkForAppFolder: Error while trying to load the folder " + result.getStatus().getStatusMessage() + " " + result.getStatus().getStatusCode());
                // A metadata error with any other status code keeps the decoded folder, and the
                // method goes on to return true with it.
                if (1502 == result.getStatus().getStatusCode()) {
                    // the stored folder is no longer available
                    appFolder = null;
                }
            } else {
                // A trashed folder counts as missing, so a new one is created instead of uploading
                // into the trash.
                if (result.getMetadata().isTrashed()) {
                    appFolder = null;
                    Log.d("DriveBackupImp", "checkForAppFolder: folder trashed");
                } else {
                    // folder exists
                    Log.d("DriveBackupImp", "checkForAppFolder: Already Created");
                }
            }
        }

        // Also reached when no id is stored and nothing is cached, as on the first upload after
        // enabling backup.
        if (appFolder == null) {
            DriveFolder rootFolder = Drive.DriveApi.getRootFolder(client);
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle("IntruderPhotoLog")
                    .build();

            // The await blocks the worker thread until Drive answers; on failure the calling job
            // stops.
            DriveFolder.DriveFolderResult result = rootFolder.createFolder(client, changeSet).await();
            if (!result.getStatus().isSuccess()) {
                Log.d("DriveBackupImp", "checkForAppFolder: Error while trying to create the folder " + result.getStatus());
                return false;
            }
            Log.d("DriveBackupImp", "checkForAppFolder: onResult: Created a folder: " + result.getDriveFolder().getDriveId());
            // The id is saved in encoded form, so later jobs, even after a restart, find the same
            // folder.
            folderPrefs.setFolderId(result.getDriveFolder().getDriveId().encodeToString());

            appFolder = result.getDriveFolder();
        }
        return true;
    }

    /**
     * Always closes out, even on failure, so the Drive contents stream cannot be written again
     * afterwards. Returns false on a read error, and the caller then uploads nothing.
     */
    private boolean copyFileTo(OutputStream out, File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);

            // Copies in 1024-byte chunks; an empty file writes nothing and still returns true,
            // giving an empty Drive file.
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.e("DriveBackupImp", e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
            try {
                out.close();
            } catch (IOException e) {
                // Ignore.
            }
        }
        return true;
    }

    /**
     * Runs only after connectToDrive and ensureAppFolder succeeded, so the client is connected and
     * appFolder is set.
     */
    private void uploadFile(String filePath) {

        DrivePreferencesApi prefsApi = Drive.DrivePreferencesApi;
        DrivePreferencesApi.FileUploadPreferencesResult prefsResult = prefsApi.getFileUploadPreferences(client).await();

        FileUploadPreferences prefs = prefsResult.getFileUploadPreferences();
        // Upload preferences are rewritten on each upload from the current Wi-Fi setting, with
        // roaming always off; if none are returned they are left alone, and the set call is not
        // awaited.
        if (prefs != null) {

            if (!SettingsManager.getInstance(context).isDummyDriveWifi()) {
                // 1: any network
                prefs.setNetworkTypePreference(1);
                Log.d("DriveBackupImp", "uploadImageAfterInit: all networks allowed");
            } else {
                // 2: wifi only
                prefs.setNetworkTypePreference(2);
                Log.d("DriveBackupImp", "uploadImageAfterInit: upload only on wifi");
            }
            prefs.setRoamingAllowed(false);

            prefsApi.setFileUploadPreferences(client, prefs);
        }

        // create file
        DriveApi.DriveContentsResult contentsResult = Drive.DriveApi.newDriveContents(client).await();
        if (!contentsResult.getStatus().isSuccess()) {
            Log.d("DriveBackupImp", "uploadImage: Error while trying to create DriveContentsResult " + contentsResult.getStatus());
            return;
        }

        DriveContents contents = contentsResult.getDriveContents();

        File file = new File(filePath);
        // The contents stream is closed inside copyFileTo in every case; on a read error the
        // method returns before any Drive file is created.
        if (!copyFileTo(contents.getOutputStream(), file)) return;

        // The title is the local file name that deleteImage later matches on; every upload is
        // typed as JPEG and starred.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(file.getName())
                .setMimeType("image/jpeg")
                .setStarred(true)
                .build();

        DriveFolder.DriveFileResult result = appFolder.createFile(client, changeSet, contents).await();

        if (!result.getStatus().isSuccess()) {
            Log.d("DriveBackupImp", "uploadImage: Error while trying to create DriveFileResult " + result.getStatus() + " " + result.getStatus().getStatusCode());

            // The same status code that ensureAppFolder treats as a missing folder is only logged
            // here; the stored id is not cleared.
            if (result.getStatus().getStatusCode() == 1502) {
                Log.e("DriveBackupImp", "uploadImageAfterInit: unable to write file probably bad folder");
            }
            return;
        }
        Log.d("DriveBackupImp", "uploadImage: onResult: Created a file");
    }


    /**
     * Returns true only when already connected; otherwise it registers one-shot wrappers, starts
     * an asynchronous connect and returns false, and the outcome arrives later through the
     * callbacks. Success sends an enabled event and turns the Drive setting on, and failure shows
     * a resolution screen or an error dialog.
     */
    public boolean connect(GoogleApiClient.ConnectionCallbacks callback, GoogleApiClient.OnConnectionFailedListener failedListener, final Activity activity) {
        if (client.isConnected()) return true;

        // A one-element array lets the success callback, built first, reach the failure listener
        // that is created after it.
        final GoogleApiClient.OnConnectionFailedListener[] failedWrapper = new GoogleApiClient.OnConnectionFailedListener[1];
        final GoogleApiClient.ConnectionCallbacks callbacksWrapper = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                AnalyticsEvents.DriveBackupEvents.sendEnabled(context);
                // The first outcome unregisters both wrappers, so repeated calls to connect do
                // not pile up listeners.
                client.unregisterConnectionCallbacks(this);
                client.unregisterConnectionFailedListener(failedWrapper[0]);
                SettingsManager.getInstance(activity).setDrive(true);
                if (callback != null)
                    callback.onConnected(bundle);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // On suspension only the success wrapper is removed; the failure wrapper stays
                // registered.
                client.unregisterConnectionCallbacks(this);
                if (callback != null)
                    callback.onConnectionSuspended(cause);
            }
        };
        client.registerConnectionCallbacks(callbacksWrapper);

        failedWrapper[0] = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                client.unregisterConnectionFailedListener(this);
                client.unregisterConnectionCallbacks(callbacksWrapper);

                Log.d("DriveBackupImp", "onConnectionFailed() called with: connectionResult = [" + connectionResult + "]");
                // A resolvable failure launches the Play services flow, whose result returns
                // through onActivityResult.
                if (connectionResult.hasResolution()) {
                    try {
                        // Request code 2000 must match the check in onActivityResult, which
                        // retries the connection after the user resolves the problem.
                        connectionResult.startResolutionForResult(activity, 2000);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore.
                    }
                } else {
                    try {
                        GooglePlayServicesUtil.showErrorDialogFragment(
                                connectionResult.getErrorCode(), activity, 2000, null);
                    } catch (Exception e) {
                        // Ignore.
                    }
                }
                // The caller's listener is told after the dialog or resolution is started,
                // including when starting it threw.
                if (failedListener != null)
                    failedListener.onConnectionFailed(connectionResult);
            }
        };
        client.registerConnectionFailedListener(failedWrapper[0]);
        client.connect();
        return false;
    }

    /**
     * Returns true only for request code 2000 with RESULT_OK, after restarting the connection and
     * turning the Drive setting on.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DriveBackupImp", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        if (requestCode == 2000) { // drive sign in request code is 2000
            if (resultCode == Activity.RESULT_OK) {
                Log.d("DriveBackupImp", "onActivityResult: Result = ok connect!");
                if (client != null) {
                    // No connect wrappers remain at this point, since the failure wrapper removed
                    // both, so no enabled event is sent from this reconnect.
                    client.connect();
                    SettingsManager.getInstance(context).setDrive(true);
                    return true;
                }
            }
        }
        return false;
    }
}
