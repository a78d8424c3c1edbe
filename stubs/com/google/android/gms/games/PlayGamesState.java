// Stands in for the Play Games service and the device's Google account behind the clients of
// Play Games v2 (no such class in the real SDK). Kept in memory; a test sets it up through its own
// calls and reset()s it.
package com.google.android.gms.games;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public final class PlayGamesState {

    /** The account on the device; null until a test sets one. */
    static Player account;
    static boolean signedIn;
    /** The player that PlayersClient has loaded; only a reload fills it. */
    static Player loadedPlayer;
    static boolean cancelSignIn;
    static String failure;
    /** Achievement id to {state, current steps}, created by the calls that touch it. */
    static final Map<String, int[]> achievements = new LinkedHashMap<>();
    /** Leaderboard id to player id to best score, created by the calls that touch it. */
    static final Map<String, Map<String, Long>> bestScores = new LinkedHashMap<>();
    static final Map<String, Player> players = new HashMap<>();
    /** Saved game name to its committed data. */
    static final Map<String, byte[]> snapshots = new TreeMap<>();

    private PlayGamesState() {
    }

    public static synchronized void reset() {
        account = null;
        signedIn = false;
        loadedPlayer = null;
        cancelSignIn = false;
        failure = null;
        achievements.clear();
        bestScores.clear();
        players.clear();
        snapshots.clear();
    }

    /**
     * Puts this account on the device, signed out until signIn().
     */
    public static synchronized void setAccount(String playerId, String displayName, @Nullable String iconUri) {
        account = new Player(playerId, displayName, iconUri == null ? null : Uri.parse(iconUri));
        players.put(playerId, account);
        signedIn = false;
        loadedPlayer = null;
    }

    /**
     * True makes signIn() end without signing in, as when the user dismisses it.
     */
    public static synchronized void cancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    /**
     * A message makes every later task fail with it; null lets them succeed again.
     */
    public static synchronized void failTasks(@Nullable String message) {
        failure = message;
    }

    /**
     * The achievement as the service holds it; null when no call touched it.
     */
    @Nullable
    public static synchronized Achievement achievement(String achievementId) {
        int[] value = achievements.get(achievementId);
        return value == null ? null : new Achievement(achievementId, value[0], value[1]);
    }

    /**
     * A complete task with the call's answer, or failed with what it threw or the set failure.
     */
    static synchronized <T> Task<T> task(Callable<T> call) {
        if (failure != null) {
            return Tasks.forException(new Exception(failure));
        }
        try {
            return Tasks.forResult(call.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    static Player signedInPlayer() throws Exception {
        if (!signedIn) {
            throw new Exception("Sign-in required.");
        }
        return account;
    }
}
