// Stand-in for com.google.android.gms.games.AchievementsClient of Google Play Games services v1
// (play-services-games, not served by any package registry). Achievements live in memory; as on
// the service, only achievements defined for the game (here by a test) can be changed.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    /**
     * Test hook: the action of the intent that opens the achievements screen.
     */
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private static final Map<String, Entry> achievements = new LinkedHashMap<>();

    AchievementsClient() {
    }

    /**
     * Answers a copy of every defined achievement as it is now.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> copies = new ArrayList<>();
        synchronized (achievements) {
            for (Entry entry : achievements.values()) {
                copies.add(entry.copy());
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(copies)));
    }

    /**
     * Adds steps to an incremental achievement; it unlocks when the steps reach the total.
     */
    public void increment(String id, int numSteps) {
        synchronized (achievements) {
            Entry entry = achievements.get(id);
            if (entry == null || entry.type != Achievement.TYPE_INCREMENTAL) {
                return;
            }
            entry.currentSteps = Math.min(entry.totalSteps, entry.currentSteps + numSteps);
            if (entry.currentSteps >= entry.totalSteps) {
                entry.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public void unlock(String id) {
        synchronized (achievements) {
            Entry entry = achievements.get(id);
            if (entry == null) {
                return;
            }
            if (entry.type == Achievement.TYPE_INCREMENTAL) {
                entry.currentSteps = entry.totalSteps;
            }
            entry.state = Achievement.STATE_UNLOCKED;
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    /**
     * Test hook: defines an achievement of the game, revealed and locked. A total of steps above 0
     * makes it incremental, 0 a standard one.
     */
    public static void defineAchievement(String id, String name, String description, int totalSteps) {
        synchronized (achievements) {
            achievements.put(id, new Entry(id, name, description,
                    totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD, totalSteps));
        }
    }

    static void clear() {
        synchronized (achievements) {
            achievements.clear();
        }
    }

    private static final class Entry implements Achievement {
        final String id;
        final String name;
        final String description;
        final int type;
        final int totalSteps;
        int currentSteps;
        int state = STATE_REVEALED;

        Entry(String id, String name, String description, int type, int totalSteps) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.type = type;
            this.totalSteps = totalSteps;
        }

        Entry copy() {
            Entry copy = new Entry(id, name, description, type, totalSteps);
            copy.currentSteps = currentSteps;
            copy.state = state;
            return copy;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getState() {
            return state;
        }
    }
}
