// Stand-in for com.google.android.gms.games.achievement.Achievement of Google Play Games services v1
// (play-services-games, not served by any package registry). Constant values are the service's.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    String getDescription();

    String getName();

    int getState();
}
