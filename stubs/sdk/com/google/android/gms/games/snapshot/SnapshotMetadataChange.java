// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange of Google Play Games
// services v1 (play-services-games, not served by any package registry): the metadata written with
// a commit.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /**
     * Null when the commit leaves the description as it was.
     */
    public String getDescription() {
        return description;
    }

    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
