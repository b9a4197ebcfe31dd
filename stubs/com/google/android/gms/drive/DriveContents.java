// Stand-in for Google Play services Drive (not served here): new file contents, buffered in memory
// until DriveFolder.createFile writes them.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    DriveContents() { }

    public OutputStream getOutputStream() { return buffer; }
    byte[] toByteArray() { return buffer.toByteArray(); }
}
