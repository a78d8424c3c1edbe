package games.my.mrgs.authentication.google.play.internal;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;

/**
 * A Play Games score. The current user is reused for their own score; other holders are converted.
 */
final class GoogleGamesScore extends MRGSScore {

    GoogleGamesScore(String leaderboardId, LeaderboardScore score, MRGSUser user, String socialId) {
        super(leaderboardId, score.getRawScore(), score.getRank(), holder(score.getScoreHolder(), user));
    }

    private static MRGSUser holder(Player holder, MRGSUser user) {
        return holder.getPlayerId().equals(user.getUserId()) ? user : GooglePlayUtils.toMRGSUser(holder);
    }
}
