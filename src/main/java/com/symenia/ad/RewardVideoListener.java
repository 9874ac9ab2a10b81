/*
 * Callbacks a rewarded-video provider sends about completion, closing and availability.
 */
package com.symenia.ad;

/**
 * Reward videos ad listener
 */
public interface RewardVideoListener {
    void completedVideo(boolean isComplete);
    void closedVideo(boolean isClosed);
    void unavailableVideo();
    void showVideo();
}
