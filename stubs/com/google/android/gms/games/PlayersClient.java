// Stands in for com.google.android.gms.games.PlayersClient of Play Games v2 (called members only),
// over PlayGamesState.
package com.google.android.gms.games;

import static com.google.android.gms.games.PlayGamesState.task;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {

    PlayersClient() {
    }

    /**
     * The player loaded so far; null until a reload has loaded it.
     */
    public Task<Player> getCurrentPlayer() {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            return PlayGamesState.loadedPlayer;
        });
    }

    public Task<AnnotatedData<Player>> getCurrentPlayer(boolean forceReload) {
        return task(() -> {
            Player player = PlayGamesState.signedInPlayer();
            if (forceReload) {
                PlayGamesState.loadedPlayer = player;
            }
            return new AnnotatedData<>(PlayGamesState.loadedPlayer);
        });
    }
}
