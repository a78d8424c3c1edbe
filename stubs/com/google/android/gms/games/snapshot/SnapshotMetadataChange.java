// Stands in for com.google.android.gms.games.snapshot.SnapshotMetadataChange of Play Games v2
// (called members only); the stand-in keeps no metadata besides the name.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
