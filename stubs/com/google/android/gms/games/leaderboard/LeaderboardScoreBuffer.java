// Stands in for com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer of Play Games v2:
// one page of a leaderboard's ranking.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {

    /** Where the page sits, for the stand-in's loadMoreScores. */
    public final String leaderboardId;
    public final int start;

    public LeaderboardScoreBuffer(String leaderboardId, int start, List<LeaderboardScore> scores) {
        super(scores);
        this.leaderboardId = leaderboardId;
        this.start = start;
    }
}
