package com.symenia.games.gameservices;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a saved game from being opened again before it is closed. Every open saved game name has
 * a task that completes when the snapshot is committed or discarded; waitForClosed hands it out.
 */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private final Map<String, TaskCompletionSource<Result>> openNames = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once when name is not open, otherwise once it is closed.
     */
    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> closed = openNames.get(name);
        if (closed == null) {
            return Tasks.forResult((Result) Status.RESULT_SUCCESS);
        }
        return closed.getTask();
    }

    /**
     * Fails with IllegalStateException when name is already open. A failed open leaves it
     * closed.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient, final String name,
                                                              boolean createIfMissing, int conflictPolicy) {
        synchronized (this) {
            if (openNames.containsKey(name)) {
                return Tasks.forException(new IllegalStateException(name + " is already open"));
            }
            openNames.put(name, new TaskCompletionSource<Result>());
        }
        return snapshotsClient.open(name, createIfMissing, conflictPolicy).continueWithTask(task -> {
            if (!task.isSuccessful()) {
                setClosed(name);
            }
            return task;
        });
    }

    /**
     * Closes the snapshot without keeping its changes.
     */
    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        final String name = snapshot.getMetadata().getUniqueName();
        return snapshotsClient.discardAndClose(snapshot).continueWithTask(task -> {
            setClosed(name);
            return task;
        });
    }

    /**
     * Saves the snapshot's contents and closes it. The name counts as closed even when the commit
     * fails.
     */
    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot,
                                                 SnapshotMetadataChange metadataChange) {
        final String name = snapshot.getMetadata().getUniqueName();
        return snapshotsClient.commitAndClose(snapshot, metadataChange).continueWithTask(task -> {
            setClosed(name);
            return task;
        });
    }

    private synchronized void setClosed(String name) {
        TaskCompletionSource<Result> closed = openNames.remove(name);
        if (closed != null) {
            closed.trySetResult(Status.RESULT_SUCCESS);
        }
    }
}
