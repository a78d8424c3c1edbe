// Stands in for com.google.android.gms.games.snapshot.SnapshotContents of Play Games v2 (called
// members only): the data of an opened saved game, kept until it is committed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {

    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
