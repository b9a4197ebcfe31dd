// Stand-in for Google Play services Drive (not served here): file helpers. Drive data lives in
// getFilesDir()/drive; each entry has a unique name on disk, its title in a ".<name>.title" sidecar
// and, once trashed, a ".<name>.trashed" marker. Dot-prefixed names are sidecars, never listed.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class DriveStorage {
    static final Status SUCCESS = new Status(0, null);
    /** Drive's DRIVE_RESOURCE_NOT_AVAILABLE. */
    static final Status NOT_AVAILABLE = new Status(1502, "Drive resource not available");

    private DriveStorage() {
    }

    static Status error(String message) {
        return new Status(8, message); // INTERNAL_ERROR
    }

    /**
     * The work is already done before this returns, unlike Play services, where Drive calls
     * complete in the background.
     */
    static <R> PendingResult<R> done(R result) {
        return new PendingResult<>(result);
    }

    static File root(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return root;
    }

    static File file(GoogleApiClient client, DriveId id) {
        return id.getPath().isEmpty() ? root(client) : new File(root(client), id.getPath());
    }

    static File sidecar(File entry, String kind) {
        return new File(entry.getParentFile(), "." + entry.getName() + "." + kind);
    }

    static Metadata metadata(GoogleApiClient client, DriveId id, File entry) {
        String title = entry.getName();
        try {
            byte[] stored = Files.readAllBytes(sidecar(entry, "title").toPath());
            title = new String(stored, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // No title sidecar: the name on disk is the title.
        }
        // Trashed when the entry or one of its parent folders below the root carries a marker.
        boolean trashed = false;
        File root = root(client);
        for (File f = entry; f != null && !f.equals(root); f = f.getParentFile()) {
            trashed |= sidecar(f, "trashed").exists();
        }
        return new Metadata(id, title, trashed);
    }

    /** Creates a new entry in dir: a folder when content is null, else a file holding content. */
    static File create(File dir, String title, byte[] content) throws IOException {
        String base = title == null || title.isEmpty() ? "Untitled" : title.replace('/', '_');
        if (base.startsWith(".")) base = "_" + base;
        File entry = new File(dir, base);
        for (int n = 2; entry.exists() || sidecar(entry, "title").exists(); n++) {
            entry = new File(dir, base + "~" + n);
        }
        if (content == null && !entry.mkdir()) throw new IOException("Cannot create folder " + entry);
        if (content != null) write(entry, content);
        if (title != null) write(sidecar(entry, "title"), title.getBytes(StandardCharsets.UTF_8));
        return entry;
    }

    static void write(File file, byte[] content) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /** Deletes the entry (a folder with all its contents) and its sidecars. */
    static boolean delete(File entry) {
        File[] children = entry.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        sidecar(entry, "title").delete();
        sidecar(entry, "trashed").delete();
        return entry.delete();
    }
}
