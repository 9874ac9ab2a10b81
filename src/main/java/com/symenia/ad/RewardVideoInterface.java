/*
 * Contract for rewarded video: setup, preload, show and clear reward.
 */
package com.symenia.ad;

/**
 * Reward videos interface
 */
public interface RewardVideoInterface {
    void init();
    void requestRewardVideo();
    void showRewardVideo(RewardVideoListener listener);
    void resetReward();
}
