/*
 * An immutable value holding one score entry: the board, the raw score, the rank there and the
 * user who holds it.
 */
package games.my.mrgs.authentication;

/**
 * A user's score on a leaderboard and its rank there.
 */
public class MRGSScore {

    private final String leaderboardId;
    private final long score;
    /**
     * Kept as a long, the same width as the score itself.
     */
    private final long rank;
    private final MRGSUser user;

    public MRGSScore(String leaderboardId, long score, long rank, MRGSUser user) {
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.rank = rank;
        this.user = user;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getScore() {
        return score;
    }

    public long getRank() {
        return rank;
    }

    public MRGSUser getUser() {
        return user;
    }
}
