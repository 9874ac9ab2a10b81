/*
 * Contract between the game-facing Ivory facade and the ad SDK binding. Named events go out
 * through the emit methods, and outcomes come back through the nested listeners: one-method
 * callbacks, plus RewardedVideoActionListener with its three outcomes. IvoryWrapper is the
 * implementation shown.
 */
package com.symenia.ad;

import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;

public interface IvoryInterface {
    void checkConsent(OnConsentRequestedListener onConsentRequestedListener);

    void disableAds();

    void emitEvent(String eventName);

    void emitInterstitialEvent(String eventName, OnInterstitialDismissedListener onInterstitialDismissedListener);

    /**
     * IvoryWrapper reports onVideoUnavailable at once when no video is loaded. Otherwise it
     * reports onVideoRewarded or onVideoClosed from the SDK's result events.
     */
    void emitRewardedVideoEvent(String eventName, RewardedVideoActionListener rewardedVideoListener);

    void initializeAds(OnAdsInitializedListener onAdsInitializedListener);

    /**
     * In IvoryWrapper the listener fires straight away if the prestitial unit is already loaded,
     * and otherwise on the first matching load event.
     */
    void onPrestitialEnabled(OnPrestitialLoadedListener onPrestitialLoadedListener);

    void onPrestitialShown(OnInterstitialShownListener onInterstitialShownListener);

    void openPrivacyCenter();

    void openPrivacyPolicyUrl();

    String privacyCenterLabel();

    void setupDebugMenu(SaveDataManager saveDataManager);

    interface OnAdsInitializedListener {
        void onAdsInitialized();
    }

    interface OnConsentRequestedListener {
        void onConsentRequested();
    }

    interface OnInterstitialDismissedListener {
        void onInterstitialDismissed();
    }

    interface OnInterstitialShownListener {
        void onInterstitialShown();
    }

    interface OnPrestitialLoadedListener {
        void onPrestitialLoaded();
    }

    interface RewardedVideoActionListener {
        void onVideoRewarded();

        void onVideoClosed();

        void onVideoUnavailable();
    }
}
