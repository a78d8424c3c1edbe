// Stands in for com.google.android.gms.games.AchievementsClient of Play Games v2 (called members
// only), over PlayGamesState: an achievement is created hidden by the first call that touches it.
package com.google.android.gms.games;

import static com.google.android.gms.games.PlayGamesState.task;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class AchievementsClient {

    AchievementsClient() {
    }

    private static int[] touch(String achievementId) throws Exception {
        PlayGamesState.signedInPlayer();
        // Any id is accepted and created hidden with no steps, where Play Games fails for
        // achievement ids that are not set up for the game.
        return PlayGamesState.achievements.computeIfAbsent(achievementId, id -> new int[]{Achievement.STATE_HIDDEN, 0});
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            List<Achievement> list = new ArrayList<>();
            for (String id : PlayGamesState.achievements.keySet()) {
                list.add(PlayGamesState.achievement(id));
            }
            return new AnnotatedData<>(new AchievementBuffer(list));
        });
    }

    public Task<Intent> getAchievementsIntent() {
        return task(() -> {
            PlayGamesState.signedInPlayer();
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        });
    }

    public void unlock(String achievementId) {
        task(() -> touch(achievementId)[0] = Achievement.STATE_UNLOCKED);
    }

    public Task<Void> revealImmediate(String achievementId) {
        return task(() -> {
            int[] achievement = touch(achievementId);
            if (achievement[0] == Achievement.STATE_HIDDEN) {
                achievement[0] = Achievement.STATE_REVEALED;
            }
            return null;
        });
    }

    public void increment(String achievementId, int numSteps) {
        // Steps grow without limit and never unlock the achievement, where Play Games unlocks an
        // incremental achievement once its total steps are reached.
        task(() -> touch(achievementId)[1] += numSteps);
    }

    /**
     * Steps only go up: fewer steps than the current ones change nothing.
     */
    public Task<Void> setStepsImmediate(String achievementId, int numSteps) {
        return task(() -> {
            int[] achievement = touch(achievementId);
            achievement[1] = Math.max(achievement[1], numSteps);
            return null;
        });
    }
}
