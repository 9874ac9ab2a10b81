// Stand-in for com.google.android.gms.games.SnapshotsClient of Google Play Games services v1
// (play-services-games, not served by any package registry). Saved games are kept in memory by
// name. There are no conflicts unless a test makes one with makeConflict.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    /**
     * With this policy a conflict is handed to the caller; any other policy lets the service
     * resolve it, here by keeping the most recently modified version.
     */
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /**
     * The service's status code for opening a missing saved game without createIfMissing.
     */
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

    private static final Map<String, Saved> saved = new HashMap<>();
    private static final Map<String, Saved> conflicts = new HashMap<>();
    private static long modifications;

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfMissing, int conflictPolicy) {
        synchronized (SnapshotsClient.class) {
            Saved current = saved.get(name);
            Saved conflicting = conflicts.remove(name);
            if (current == null && conflicting != null) {
                current = conflicting;
                conflicting = null;
                saved.put(name, current);
            }
            if (current == null) {
                if (!createIfMissing) {
                    return Tasks.forException(new ApiException(
                            new Status(STATUS_SNAPSHOT_NOT_FOUND, "Saved game not found: " + name)));
                }
                current = new Saved(new byte[0], null, ++modifications);
                saved.put(name, current);
            }
            if (conflicting != null) {
                if (conflictPolicy == RESOLUTION_POLICY_MANUAL) {
                    return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(
                            new OpenSnapshot(name, current), new OpenSnapshot(name, conflicting))));
                }
                if (conflicting.modification > current.modification) {
                    current = conflicting;
                    saved.put(name, current);
                }
            }
            return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(name, current), null));
        }
    }

    /**
     * Keeps the snapshot's contents as the saved game of its name.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        synchronized (SnapshotsClient.class) {
            String description = metadataChange.getDescription() != null
                    ? metadataChange.getDescription() : open.description;
            Saved committed = new Saved(open.readFully(), description, ++modifications);
            saved.put(open.name, committed);
            return Tasks.forResult(new OpenSnapshot(open.name, committed).getMetadata());
        }
    }

    /**
     * Closes the snapshot without keeping its changes.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /**
     * Test hook: stores a saved game, as another device would have committed it.
     */
    public static void putSnapshot(String name, byte[] contents) {
        synchronized (SnapshotsClient.class) {
            saved.put(name, new Saved(contents.clone(), null, ++modifications));
        }
    }

    /**
     * Test hook: the committed contents of a saved game, or null.
     */
    public static byte[] getSnapshotBytes(String name) {
        synchronized (SnapshotsClient.class) {
            Saved entry = saved.get(name);
            return entry == null ? null : entry.contents.clone();
        }
    }

    /**
     * Test hook: another device commits these contents to the saved game, in conflict with the
     * version stored now. The next open sees the conflict: getSnapshot() is the stored version and
     * getConflictingSnapshot() this one.
     */
    public static void makeConflict(String name, byte[] contents) {
        synchronized (SnapshotsClient.class) {
            conflicts.put(name, new Saved(contents.clone(), null, ++modifications));
        }
    }

    static void clear() {
        synchronized (SnapshotsClient.class) {
            saved.clear();
            conflicts.clear();
        }
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }

        public T getData() {
            return data;
        }
    }

    public static final class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    private static final class Saved {
        final byte[] contents;
        final String description;
        final long modification;

        Saved(byte[] contents, String description, long modification) {
            this.contents = contents;
            this.description = description;
            this.modification = modification;
        }
    }

    /**
     * An open saved game working on its own copy of the contents.
     */
    private static final class OpenSnapshot implements Snapshot, SnapshotContents, SnapshotMetadata {
        final String name;
        final String description;
        byte[] contents;

        OpenSnapshot(String name, Saved saved) {
            this.name = name;
            this.description = saved.description;
            this.contents = saved.contents.clone();
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return this;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public synchronized byte[] readFully() {
            return contents.clone();
        }

        @Override
        public synchronized boolean writeBytes(byte[] content) {
            contents = content.clone();
            return true;
        }

        @Override
        public String getUniqueName() {
            return name;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
