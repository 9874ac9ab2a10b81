// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents of Google Play Games services
// v1 (play-services-games, not served by any package registry): the bytes of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;

    /**
     * Replaces the whole contents; true when written.
     */
    boolean writeBytes(byte[] content);
}
