// Stands in for com.google.android.gms.games.GamesSignInClient of Play Games v2 (called members
// only), over PlayGamesState.
package com.google.android.gms.games;

import static com.google.android.gms.games.PlayGamesState.task;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return task(() -> new AuthenticationResult(PlayGamesState.signedIn));
    }

    /**
     * Signs the device's account in, unless there is none or the sign-in is cancelled.
     */
    public Task<AuthenticationResult> signIn() {
        return task(() -> {
            if (PlayGamesState.account != null && !PlayGamesState.cancelSignIn) {
                PlayGamesState.signedIn = true;
            }
            return new AuthenticationResult(PlayGamesState.signedIn);
        });
    }

    /**
     * A server auth code of the signed-in player for the given server client id.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return task(() -> {
            Player player = PlayGamesState.signedInPlayer();
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("No server client id.");
            }
            return "auth-code:" + serverClientId + ":" + player.getPlayerId();
        });
    }
}
