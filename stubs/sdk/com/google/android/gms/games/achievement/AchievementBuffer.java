// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer of Google Play Games
// services v1 (play-services-games, not served by any package registry): the loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    /** Frees the loaded data; the buffer is empty afterwards. */
    public void release() {
        achievements.clear();
    }
}
