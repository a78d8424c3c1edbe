// Stands in for com.google.android.gms.games.SnapshotsClient of Play Games v2 (called members
// only), over PlayGamesState: saved games by name, written when committed. There is one copy of
// each, so no conflicts arise and the resolution policy changes nothing.
package com.google.android.gms.games;

import static com.google.android.gms.games.PlayGamesState.task;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    SnapshotsClient() {
    }

    public static final class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
        });
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            List<SnapshotMetadata> list = new ArrayList<>();
            for (String name : PlayGamesState.snapshots.keySet()) {
                list.add(new SnapshotMetadata(name));
            }
            return new AnnotatedData<>(new SnapshotMetadataBuffer(list));
        });
    }

    /**
     * A saved game that doesn't exist yet opens empty when it may be created, and fails otherwise.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        // Any name is taken, where Play Games allows only 1 to 100 characters from a-z, A-Z, 0-9
        // and "-._~"; failures here are plain Exceptions, not the ApiException with a status code
        // that Play Games gives.
        return task(() -> {
            PlayGamesState.signedInPlayer();
            byte[] data = PlayGamesState.snapshots.get(fileName);
            if (data == null && !createIfNotFound) {
                throw new Exception("Snapshot not found: " + fileName);
            }
            SnapshotContents contents = new SnapshotContents(data == null ? new byte[0] : data);
            return new DataOrConflict<>(new Snapshot(new SnapshotMetadata(fileName), contents));
        });
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            // metadataChange is ignored, and the snapshot stays usable after this call, unlike in
            // Play Games, where a committed snapshot can no longer be used.
            PlayGamesState.snapshots.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
            return snapshot.getMetadata();
        });
    }
}
