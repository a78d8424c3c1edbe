/*
 * Declares the achievement operations a social network module provides. Each operation on a single
 * achievement comes in two overloads, one taking an MRGSAchievement and one taking its id, and all
 * of them answer asynchronously through a callback.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

import java.util.List;

/**
 * The achievements of the logged-in user.
 */
public interface MRGSAchievements {

    /**
     * A false needReload allows an answer from data already loaded.
     */
    void getList(boolean needReload, @NonNull MRGSAchievementListCallback callback);

    /**
     * Starts the achievements screen.
     */
    void showAll(@NonNull MRGSShowAchievementsCallback callback);

    void unlock(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    /**
     * The steps are added to the achievement's current progress, whereas setSteps sets the
     * progress to the given value.
     */
    void increment(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback);

    void increment(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);

    interface MRGSAchievement {
        String getAchievementId();
    }

    interface MRGSAchievementListCallback {
        void onSuccess(@NonNull List<MRGSAchievement> achievements);

        void onError(@NonNull MRGSError error);
    }

    interface MRGSShowAchievementsCallback {
        void onSuccess();

        void onError(@NonNull MRGSError error);
    }

    /**
     * Both outcomes carry the achievement id, so a caller with several calls in flight can tell
     * which one answered.
     */
    interface MRGSAchievementCallback {
        void onSuccess(@NonNull String achievementId);

        void onError(@NonNull String achievementId, @NonNull MRGSError error);
    }
}
