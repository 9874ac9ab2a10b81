package com.symenia.games.gameservices;

/**
 * An achievement as loaded from game services. Step counts stay 0 for achievements that are not
 * incremental.
 */
public class AchievementGO {
    public String achievementId;
    public int currentSteps;
    public int totalSteps;
    public String description;
    public String name;
    public int state;
    public int type;
}
