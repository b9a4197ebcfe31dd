// Stand-in for Google Play services Drive (not served here): identifies a resource by its path
// relative to
// the stand-in's Drive root folder ("" is the root).
package com.google.android.gms.drive;

/**
 * Unlike Play services' DriveId, equals() is not overridden, so ids compare by identity.
 */
public final class DriveId {
    private static final String PREFIX = "DriveId:";

    private final String path;

    DriveId(String path) {
        this.path = path;
    }

    String getPath() { return path; }

    DriveId child(String name) { return new DriveId(path.isEmpty() ? name : path + "/" + name); }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        String path = encoded.substring(PREFIX.length());
        for (String segment : path.split("/", -1)) {
            if (!path.isEmpty() && (segment.isEmpty() || segment.startsWith("."))) {
                throw new IllegalArgumentException("Invalid DriveId: " + encoded);
            }
        }
        return new DriveId(path);
    }

    public String encodeToString() { return PREFIX + path; }
    public DriveFolder asDriveFolder() { return new DriveFolder(this); }
    public DriveFile asDriveFile() { return new DriveFile(this); }

    @Override
    public String toString() { return encodeToString(); }
}
