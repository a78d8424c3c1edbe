/*
 * Wraps a Play Games leaderboard as an MRGSLeaderboard, exposing only its id.
 */
package games.my.mrgs.authentication.google.play.internal;

import com.google.android.gms.games.leaderboard.Leaderboard;

import games.my.mrgs.authentication.MRGSLeaderBoards;

final class GoogleGamesLeaderBoard implements MRGSLeaderBoards.MRGSLeaderboard {

    /**
     * The id is read once in the constructor, so the Play Games object is not kept afterward.
     */
    private final String leaderboardId;

    GoogleGamesLeaderBoard(Leaderboard leaderboard) {
        leaderboardId = leaderboard.getLeaderboardId();
    }

    @Override
    public String getLeaderboardId() {
        return leaderboardId;
    }
}
