/*
 * Contract between the game and its online services: sign-in reported through a listener,
 * achievement and leaderboard calls keyed by string ids, a saved-data snapshot, and a server-time
 * lookup reported through a callback. onPause and onResume let an implementation hold back
 * callbacks while the game is in the background.
 */
package com.symenia.games.gameservices;

import java.util.Map;

public interface GameServicesInterface {
    public void login(GameServicesLoginInterface loginListener, boolean silent);
    public void login(GameServicesLoginInterface loginListener);
    public boolean isConnected();
    public void incrementAchievement(String achievementId, int steps);
    public void incrementAchievementByPercentage(String achievementId, double percentage);
    public void unlockAchievement(String achievementId);
    public void resetAchievements();
    public void loadLeaderboardScreen(String leaderboardId);
    public void updateLeaderboardScore(String leaderboardId, int score);
    public void loadAchievementsScreen();
    public AchievementGO getAchievementData(String achievementId);
    public void getServerTime(CloudServerGetTimeListener cloudServerGetTimeListener);
    public void onPause();
    public void onResume();
    /**
     * The map's values are what an implementation may persist; the Play implementation keeps only
     * String, Long, Integer and Boolean values.
     */
    void saveSnapshot(Map<String, ?> data);
}
