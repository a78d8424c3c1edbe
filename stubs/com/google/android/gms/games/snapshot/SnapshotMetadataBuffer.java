// Stands in for com.google.android.gms.games.snapshot.SnapshotMetadataBuffer of Play Games v2.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class SnapshotMetadataBuffer extends AbstractDataBuffer<SnapshotMetadata> {

    public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
        super(metadata);
    }
}
