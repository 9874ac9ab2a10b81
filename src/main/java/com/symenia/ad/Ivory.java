/*
 * Facade that game screens call instead of the ad layer. Each screen or button hook forwards a
 * fixed event name through IvoryInterface, and the consent, privacy and debug calls pass straight
 * through. Rewarded-video button presses are wrapped so that a granted reward also updates
 * SaveDataManager. The SaveDataManager given at construction is shared by that wrapper and the
 * debug menu.
 */
package com.symenia.ad;

import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;

public class Ivory {
    private final IvoryInterface ivoryInterface;
    private final SaveDataManager saveDataManager;

    /**
     * Both collaborators are kept for the object's lifetime; every public method relies on
     * ivoryInterface, so it must be non-null.
     */
    public Ivory(IvoryInterface ivoryInterface, SaveDataManager saveDataManager) {
        this.ivoryInterface = ivoryInterface;
        this.saveDataManager = saveDataManager;
    }

    public void checkConsent(IvoryInterface.OnConsentRequestedListener onConsentRequestedListener) {
        ivoryInterface.checkConsent(onConsentRequestedListener);
    }

    public void disableAds() {
        ivoryInterface.disableAds();
    }

    public void initializeAds(IvoryInterface.OnAdsInitializedListener onAdsInitializedListener) {
        ivoryInterface.initializeAds(onAdsInitializedListener);
    }

    public void onCategoryScreenLoaded() {
        ivoryInterface.emitEvent("category_screen_loaded");
    }

    public void onGameScreenLoaded() {
        ivoryInterface.emitEvent("game_screen_loaded");
    }

    public void onGameScreenPaused() {
        ivoryInterface.emitEvent("game_screen_paused");
    }

    public void onHomePressed() {
        ivoryInterface.emitEvent("home_pressed");
    }

    /**
     * Only this window event takes a listener. The listener is handed to the emit call's
     * completion callback, so the caller can wait for that step before moving on.
     */
    public void onLevelCompletedWindowDismissed(IvoryInterface.OnInterstitialDismissedListener onInterstitialDismissedListener) {
        ivoryInterface.emitInterstitialEvent("level_completed_dismissed", onInterstitialDismissedListener);
    }

    public void onLevelCompletedWindowLoaded() {
        ivoryInterface.emitEvent("level_completed_loaded");
    }

    public void onLevelCompletedWindowsMaximized() {
        ivoryInterface.emitEvent("level_completed_maximized");
    }

    public void onLevelCompletedWindowsMinimized() {
        ivoryInterface.emitEvent("level_completed_minimized");
    }

    public void onLevelSelectScreenLoaded() {
        ivoryInterface.emitEvent("level_select_screen_loaded");
    }

    public void onRateUsPressed() {
        ivoryInterface.emitEvent("rate_us_pressed");
    }

    /**
     * The caller's listener is wrapped rather than passed on, so the save-data bookkeeping runs on
     * every reward whatever the caller does. The closed and unavailable outcomes are forwarded
     * untouched.
     */
    public void onRewardedVideoButtonPressed(IvoryInterface.RewardedVideoActionListener rewardedVideoListener) {
        IvoryInterface.RewardedVideoActionListener ivoryRewardedVideoListener = new IvoryInterface.RewardedVideoActionListener() {
            @Override
            public void onVideoRewarded() {
                // The caller is told first, so a listener that reads the help count here still
                // sees the old value. Afterwards the watch counter is read, incremented and
                // written back, for example 4 becomes 5.
                rewardedVideoListener.onVideoRewarded();
                // Each reward grants exactly one help and counts towards the daily cap.
                saveDataManager.addHelps(1);
                saveDataManager.setRewardVideoWatchCounter(saveDataManager.getRewardVideoWatchCount() + 1L);
            }

            @Override
            public void onVideoClosed() {
                rewardedVideoListener.onVideoClosed();
            }

            @Override
            public void onVideoUnavailable() {
                rewardedVideoListener.onVideoUnavailable();
            }
        };

        ivoryInterface.emitRewardedVideoEvent("rewarded_video_button_pressed", ivoryRewardedVideoListener);
    }

    public void onNextLevelPressed() {
        ivoryInterface.emitEvent("next_level_pressed");
    }

    /**
     * Unlike the rewarded-video button, this passes the caller's listener straight through, so a
     * reward earned here changes neither the help count nor the watch counter.
     */
    public void onSkipLevelPressed(IvoryInterface.RewardedVideoActionListener rewardedVideoListener) {
        ivoryInterface.emitRewardedVideoEvent("skip_level_pressed", rewardedVideoListener);
    }

    public void onTitleScreenLoaded() {
        ivoryInterface.emitEvent("title_screen_loaded");
    }

    public void onXButtonPressed() {
        ivoryInterface.emitEvent("x_button_pressed");
    }

    public void openPrivacyCenter() {
        ivoryInterface.openPrivacyCenter();
    }

    public void openPrivacyPolicyUrl() {
        ivoryInterface.openPrivacyPolicyUrl();
    }

    public String privacyCenterLabel() {
        return ivoryInterface.privacyCenterLabel();
    }

    /**
     * Hands the shared SaveDataManager to the debug panel, which reads the Play Pass status from
     * it and can force that flag.
     */
    public void setupDebugMenu() {
        ivoryInterface.setupDebugMenu(saveDataManager);
    }
}
