// Stands in for com.google.android.gms.games.leaderboard.LeaderboardScore of Play Games v2 (called
// members only): a player's best score and its rank when loaded.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {

    private final Player scoreHolder;
    private final long rawScore;
    private final long rank;

    public LeaderboardScore(Player scoreHolder, long rawScore, long rank) {
        this.scoreHolder = scoreHolder;
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
