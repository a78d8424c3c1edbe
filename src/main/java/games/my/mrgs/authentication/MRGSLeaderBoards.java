/*
 * Declares the leaderboard operations a social network module provides: listing boards, showing
 * their screens, submitting scores and reading scores. Each operation on one board has an overload
 * taking an MRGSLeaderboard and one taking its id. Every operation answers through a callback, and
 * most error callbacks carry the board id so the caller can tell which request failed.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

import java.util.List;

/**
 * The leaderboards of the game and the scores on them.
 */
public interface MRGSLeaderBoards {

    /**
     * A false needReload allows an answer from data already loaded.
     */
    void getList(boolean needReload, @NonNull MRGSLeaderboardListCallback callback);

    /**
     * Starts the screen of all leaderboards.
     */
    void showAll(@NonNull MRGSShowLeaderboardCallback callback);

    void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback);

    void show(@NonNull String leaderboardId, @NonNull MRGSShowLeaderboardCallback callback);

    /**
     * On success the callback gets back the board id and the score that was submitted.
     */
    void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback);

    void submitScore(@NonNull String leaderboardId, long score, @NonNull MRGSSubmitScoreCallback callback);

    /**
     * timeSpan and collection are passed as plain ints, in the form the module's platform takes
     * them.
     */
    void getCurrentPlayerScore(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection,
                               @NonNull MRGSGetScoreCallback callback);

    void getCurrentPlayerScore(@NonNull String leaderboardId, int timeSpan, int collection,
                               @NonNull MRGSGetScoreCallback callback);

    /**
     * Gives the highest scores, at most maxResults of them.
     */
    void getTopScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResults,
                      boolean needReload, @NonNull MRGSGetScoreListCallback callback);

    void getTopScores(@NonNull String leaderboardId, int timeSpan, int collection, int maxResults,
                      boolean needReload, @NonNull MRGSGetScoreListCallback callback);

    /**
     * Gives a page of scores around the current player's own score, with at most maxResults
     * entries.
     */
    void getPlayerCenteredScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection,
                                 int maxResults, boolean needReload, @NonNull MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(@NonNull String leaderboardId, int timeSpan, int collection,
                                 int maxResults, boolean needReload, @NonNull MRGSGetScoreListCallback callback);

    /**
     * Loads the page next to the last page loaded for the leaderboard.
     */
    void getMoreScores(@NonNull String leaderboardId, int maxResults, int pageDirection,
                       @NonNull MRGSGetScoreListCallback callback);

    /**
     * Only the board's id is exposed, which is all that the id-taking overloads need.
     */
    interface MRGSLeaderboard {
        String getLeaderboardId();
    }

    interface MRGSLeaderboardListCallback {
        void onSuccess(@NonNull List<MRGSLeaderboard> leaderboards);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Success carries no data because only the showing of the screen is reported; errors name the
     * board.
     */
    interface MRGSShowLeaderboardCallback {
        void onSuccess();

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    interface MRGSSubmitScoreCallback {
        void onSuccess(@NonNull String leaderboardId, long score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * Success gives one MRGSScore, which holds its board id, value, rank and holder.
     */
    interface MRGSGetScoreCallback {
        void onSuccess(@NonNull MRGSScore score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * A score page arrives as a list, in the order the module provides it.
     */
    interface MRGSGetScoreListCallback {
        void onSuccess(@NonNull List<MRGSScore> scores);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }
}
