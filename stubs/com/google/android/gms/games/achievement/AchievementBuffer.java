// Stands in for com.google.android.gms.games.achievement.AchievementBuffer of Play Games v2.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {

    public AchievementBuffer(List<Achievement> achievements) {
        super(achievements);
    }
}
