// Stands in for com.google.android.gms.games.Player of Play Games v2 (called members only).
package com.google.android.gms.games;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A final class here, where Play Games declares Player as an interface.
 */
public final class Player {

    private final String playerId;
    private final String displayName;
    private final Uri iconImageUri;

    Player(String playerId, String displayName, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
