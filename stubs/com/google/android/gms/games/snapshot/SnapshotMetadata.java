// Stands in for com.google.android.gms.games.snapshot.SnapshotMetadata of Play Games v2 (called members only).
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {

    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
