// Stand-in for Google Play services Drive (not served here): metadata for a new file or folder.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    /** The stand-in keeps only the title; MIME type and star are accepted and not stored. */
    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) { return this; }
        public Builder setStarred(boolean starred) { return this; }
        public MetadataChangeSet build() { return new MetadataChangeSet(title); }
    }
}
