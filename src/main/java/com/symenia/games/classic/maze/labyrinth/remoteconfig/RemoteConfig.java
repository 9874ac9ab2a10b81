/*
 * Exposes typed game settings read through a RemoteConfigInterface, with each getter looking up
 * one fixed key by name. initialize passes the listener straight to the interface. What the
 * getters return before or without a fetch depends entirely on the supplied implementation.
 */
package com.symenia.games.classic.maze.labyrinth.remoteconfig;

public class RemoteConfig {

    private RemoteConfigInterface remoteConfigInterface;

    public RemoteConfig(RemoteConfigInterface remoteConfigInterface) {
        this.remoteConfigInterface = remoteConfigInterface;
    }

    public void initialize(RemoteConfigInterface.OnFetchedListener onFetchedListener) {
        this.remoteConfigInterface.initialize(onFetchedListener);
    }

    /**
     * Keys are looked up by exact name, so changing a string here reads a different setting.
     */
    public boolean isPrestitialEnabled() {
        return remoteConfigInterface.getBoolean("prestitial_enabled");
    }

    public int getShowUpgradeFrequencyAppOpen() {
        return remoteConfigInterface.getInt("show_iap_screen_open");
    }

    public int getShowUpgradeFrequencyGameWin() {
        return remoteConfigInterface.getInt("show_iap_screen_win");
    }

    public boolean emailCollectionSessionsEnabled() {
        return remoteConfigInterface.getBoolean("session_email_enabled");
    }

    public boolean emailCollectionOnboardingEnabled() {
        return remoteConfigInterface.getBoolean("email_collection_onboarding_enabled");
    }

    public boolean emailCollectionSessionsKeyboardOpen() {
        return remoteConfigInterface.getBoolean("session_email_keyboard_open");
    }

    public boolean emailCollectionSessionsShowAsDialog() {
        return remoteConfigInterface.getBoolean("session_popup_ui");
    }

    /**
     * Read as a long, unlike the other numeric settings, which are read as int.
     */
    public long emailCollectionAppSessions() {
        return remoteConfigInterface.getLong("email_collection_app_sessions");
    }

    public int getSkipLevelPromptWeeklyAttempts() {
        return remoteConfigInterface.getInt("skip_level_prompt_weekly_attempts");
    }

    public int getSkipLevelPromptDailyAttempts() {
        return remoteConfigInterface.getInt("skip_level_prompt_daily_attempts");
    }
}
