// Stands in for com.google.android.gms.games.leaderboard.Leaderboard of Play Games v2 (called members only).
package com.google.android.gms.games.leaderboard;

public final class Leaderboard {

    private final String leaderboardId;

    public Leaderboard(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }
}
