/*
 * Drives an MREC ad through the banner interface type, honoring the remove-ads flag. showMrecAd
 * asks the platform to show the ad, and each load failure schedules showMrecAd again after
 * RETRY_TIME seconds on the libGDX Timer, so it keeps retrying until a load succeeds or ads are
 * removed.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.BannerInterface;
import com.symenia.ad.BannerListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class MrecAdManager {

    private static final float RETRY_TIME = 10f;

    BannerInterface bannerInterface;

    public boolean removeAdsPurchased;

    public MrecAdManager(BannerInterface bannerInterface, MazeGame game) {
        this.bannerInterface = bannerInterface;


        if(bannerInterface != null && !removeAdsPurchased) {
            bannerInterface.init();
        }
    }

    public void setMrecAdVisible(boolean visible) {
        if(bannerInterface != null) {
            // With ads allowed the requested visibility passes through unchanged; once ads are
            // removed the ad can still be hidden but never shown.
            if(!removeAdsPurchased) {
                bannerInterface.setBannerVisible(visible);
            } else if(removeAdsPurchased && !visible) {
                bannerInterface.setBannerVisible(false);
            }
        }
    }

    public void showMrecAd(){
        if(bannerInterface != null && !removeAdsPurchased){
            bannerInterface.showBanner(new BannerListener() {
                @Override
                public void bannerLoaded(int width, int height) {

                }

                @Override
                public void bannerFailedToLoad() {
                    // Each failure creates a fresh one-shot task, and the retried call rechecks
                    // removeAdsPurchased before asking the platform again.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            showMrecAd();
                        }
                    }, RETRY_TIME);
                }

                @Override
                public void viewInitialized() {

                }

                @Override
                public void viewRemoved() {

                }
            });
        }
    }
}
