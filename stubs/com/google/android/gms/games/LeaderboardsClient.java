// Stands in for com.google.android.gms.games.LeaderboardsClient of Play Games v2 (called members
// only), over PlayGamesState: the best score per player per leaderboard; a higher score ranks
// higher, equal scores share a rank. Time spans and collections are not kept apart.
package com.google.android.gms.games;

import static com.google.android.gms.games.PlayGamesState.task;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public final class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public static final class LeaderboardScores {

        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    private static Map<String, Long> board(String leaderboardId) throws Exception {
        PlayGamesState.signedInPlayer();
        // Any id gets an empty board the first time a call touches it, so even
        // getLeaderboardIntent or a load makes it appear in loadLeaderboardMetadata, where Play
        // Games lists the leaderboards set up for the game and rejects other ids.
        return PlayGamesState.bestScores.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
    }

    private static List<LeaderboardScore> ranking(String leaderboardId) throws Exception {
        Map<String, Long> best = board(leaderboardId);
        List<LeaderboardScore> ranking = new ArrayList<>();
        for (Map.Entry<String, Long> entry : best.entrySet()) {
            long rank = 1 + best.values().stream().filter(score -> score > entry.getValue()).count();
            ranking.add(new LeaderboardScore(PlayGamesState.players.get(entry.getKey()), entry.getValue(), rank));
        }
        ranking.sort(Comparator.comparingLong(LeaderboardScore::getRank));
        return ranking;
    }

    /**
     * Up to count scores of the current ranking, from the position that window picks in it.
     */
    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int count,
                                                              ToIntFunction<List<LeaderboardScore>> window) {
        return task(() -> {
            List<LeaderboardScore> ranking = ranking(leaderboardId);
            int start = Math.max(0, Math.min(window.applyAsInt(ranking), ranking.size()));
            List<LeaderboardScore> scores = new ArrayList<>(ranking.subList(start, Math.min(start + count, ranking.size())));
            return new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(leaderboardId, start, scores)));
        });
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            List<Leaderboard> list = new ArrayList<>();
            for (String id : PlayGamesState.bestScores.keySet()) {
                list.add(new Leaderboard(id));
            }
            return new AnnotatedData<>(new LeaderboardBuffer(list));
        });
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        });
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return task(() -> {
            board(leaderboardId);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
        });
    }

    /**
     * Keeps the score when it beats the player's best.
     */
    public void submitScore(String leaderboardId, long score) {
        task(() -> board(leaderboardId).merge(PlayGamesState.signedInPlayer().getPlayerId(), score, Math::max));
    }

    /**
     * The player's best with its rank; null when the player has no score there.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
                                                                                   int leaderboardCollection) {
        return task(() -> {
            String playerId = PlayGamesState.signedInPlayer().getPlayerId();
            for (LeaderboardScore score : ranking(leaderboardId)) {
                if (score.getScoreHolder().getPlayerId().equals(playerId)) {
                    return new AnnotatedData<>(score);
                }
            }
            return new AnnotatedData<>(null);
        });
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
                                                                int leaderboardCollection, int maxResults,
                                                                boolean forceReload) {
        // maxResults is not checked against the 1 to 25 that Play Games requires: 0 gives an empty
        // page, and a negative value makes subList throw, so the task fails.
        return page(leaderboardId, maxResults, ranking -> 0);
    }

    /**
     * A page with the player in its middle; the top page when the player has no score there.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
                                                                           int leaderboardCollection,
                                                                           int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults, ranking -> {
            for (int idx = 0; idx < ranking.size(); idx++) {
                if (ranking.get(idx).getScoreHolder().getPlayerId().equals(PlayGamesState.account.getPlayerId())) {
                    return idx - maxResults / 2;
                }
            }
            return 0;
        });
    }

    /**
     * The page before or after the given one, from the current ranking.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults,
                                                                 int pageDirection) {
        boolean next = pageDirection == PageDirection.NEXT;
        int count = next ? maxResults : Math.min(maxResults, buffer.start);
        int from = next ? buffer.start + buffer.getCount() : buffer.start - count;
        return page(buffer.leaderboardId, count, ranking -> from);
    }
}
