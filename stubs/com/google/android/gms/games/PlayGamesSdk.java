// Stands in for com.google.android.gms.games.PlayGamesSdk of Play Games v2 (called members only).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    /**
     * Nothing to set up: the stand-in's service is in memory.
     */
    public static void initialize(Context context) {
    }
}
