/*
 * Wraps a Play Games achievement as an MRGSAchievement, exposing only its id.
 */
package games.my.mrgs.authentication.google.play.internal;

import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.authentication.MRGSAchievements;

final class GoogleGamesAchievement implements MRGSAchievements.MRGSAchievement {

    /**
     * The id is read once in the constructor, so the Play Games object is not kept afterward.
     */
    private final String achievementId;

    GoogleGamesAchievement(Achievement achievement) {
        achievementId = achievement.getAchievementId();
    }

    @Override
    public String getAchievementId() {
        return achievementId;
    }
}
