// Stand-in for com.google.android.gms.games.Games of Google Play Games services v1
// (play-services-games, not served by any package registry). It hands out the in-memory clients
// of this stand-in; sign-in itself is the real play-services-auth.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Every client works on one in-memory store for the whole process: one player, whichever account
 * is passed.
 */
public final class Games {
    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient();
    }

    /**
     * Test hook: empties the in-memory store (scores, achievements, saved games).
     */
    public static void resetForTest() {
        LeaderboardsClient.clear();
        AchievementsClient.clear();
        SnapshotsClient.clear();
    }
}
