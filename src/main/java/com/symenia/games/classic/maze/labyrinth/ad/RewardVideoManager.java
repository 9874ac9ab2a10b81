/*
 * Requests and plays rewarded videos through an optional platform interface, turning its callbacks
 * into the simpler RewardVideoActionListener events used by the game. A rewarded close calls
 * videoCompleted and increments the saved watch counter, an unrewarded close calls videoClosed,
 * and a rewarded completion grants one help through the save data manager. Every close ends with
 * resetReward on the platform interface.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.symenia.ad.RewardVideoInterface;
import com.symenia.ad.RewardVideoListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class RewardVideoManager {

    MazeGame game;

    private RewardVideoInterface mRewardVideoInterface;

    public boolean removeAdsPurchased;

    public RewardVideoManager(RewardVideoInterface callbackInterface, MazeGame game) {
        this.mRewardVideoInterface = callbackInterface;
        this.game = game;

        if(callbackInterface != null && !removeAdsPurchased) {
            mRewardVideoInterface.init();
        }
    }

    public void requestRewardVideo() {
        if(mRewardVideoInterface != null) {
            mRewardVideoInterface.requestRewardVideo();
        }
    }

    public void showRewardVideo(final RewardVideoActionListener actionListener){
        if(mRewardVideoInterface != null) {
            mRewardVideoInterface.showRewardVideo(new RewardVideoListener() {
                @Override
                public void unavailableVideo() {
                    if(actionListener != null)
                        actionListener.videoUnAvailable();
                }

                @Override
                public void showVideo() {

                }

                @Override
                public void closedVideo(boolean rewarded) {
                    if(rewarded) {
                        if(actionListener != null) {
                            actionListener.videoCompleted();
                            // The watch counter is incremented only when a listener was supplied,
                            // whereas the help in completedVideo is granted regardless of any
                            // listener.
                            game.saveDataManager.setRewardVideoWatchCounter(game.saveDataManager.getRewardVideoWatchCount() + 1);
                        }
                    }
                    else{
                        if(actionListener != null)
                            actionListener.videoClosed();
                    }
                    // Runs after both the rewarded and unrewarded branches, so every close resets
                    // the platform's reward state.
                    mRewardVideoInterface.resetReward();
                }

                @Override
                public void completedVideo(boolean rewarded) {
                    if(rewarded) {
                        game.saveDataManager.addHelps(1);
                    }
                }
            });
        }
    }

    public interface RewardVideoActionListener {
        public void videoCompleted();
        public void videoClosed();
        public void videoUnAvailable();
    }

}
