// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata of Google Play Games services
// v1 (play-services-games, not served by any package registry).
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    /**
     * The name the saved game was opened with.
     */
    String getUniqueName();

    String getDescription();
}
