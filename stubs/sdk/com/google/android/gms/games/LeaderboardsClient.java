// Stand-in for com.google.android.gms.games.LeaderboardsClient of Google Play Games services v1
// (play-services-games, not served by any package registry). Scores are kept in memory, the best
// one per leaderboard, as the service keeps a player's best.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /**
     * Test hook: the action and extra of the intent that opens the leaderboard screen.
     */
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        return Tasks.forResult(intent);
    }

    /**
     * A score lower than the best one kept is ignored.
     */
    public void submitScore(String leaderboardId, long score) {
        synchronized (bestScores) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }
    }

    /**
     * Test hook: the best score submitted to the leaderboard, or null.
     */
    public static Long getBestScore(String leaderboardId) {
        synchronized (bestScores) {
            return bestScores.get(leaderboardId);
        }
    }

    static void clear() {
        synchronized (bestScores) {
            bestScores.clear();
        }
    }
}
