// Stand-in for com.google.android.gms.games.snapshot.Snapshot of Google Play Games services v1
// (play-services-games, not served by any package registry): an open saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
