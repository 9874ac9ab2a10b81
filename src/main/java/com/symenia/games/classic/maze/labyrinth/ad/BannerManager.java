/*
 * Wraps an optional platform banner interface so the game can show or hide a banner while
 * respecting the remove-ads flag. showBanner asks the platform to build the ad view and registers
 * a listener whose viewInitialized and viewRemoved callbacks maintain viewReady, which
 * setBannerVisible checks before showing anything. A null interface turns every call into a no-op.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.symenia.ad.BannerInterface;
import com.symenia.ad.BannerListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class BannerManager {

    private static final float RETRY_TIME = 10f;

    BannerInterface bannerInterface;

    public boolean removeAdsPurchased;

    public float bannerHeight;
    /**
     * Changed only by the listener registered in showBanner, so until the platform reports the
     * view as initialized, a request to show the banner still hides it.
     */
    private boolean viewReady;

    public BannerManager(BannerInterface bannerInterface, MazeGame game) {
        this.bannerInterface = bannerInterface;
        bannerHeight = 0;

        if(bannerInterface != null && !removeAdsPurchased) {
            bannerInterface.init();
        }
    }

    public void setBannerVisible(boolean visible) {
        if(bannerInterface != null) {
            // All three conditions must hold to show, e.g. visible=true before viewInitialized has
            // fired results in setBannerVisible(false).
            if(!removeAdsPurchased && visible && viewReady) {
                bannerInterface.setBannerVisible(true);
            } else {
                bannerInterface.setBannerVisible(false);
            }
        }
    }

    public void showBanner(){
        if(bannerInterface != null && !removeAdsPurchased){
            bannerInterface.initializeAdsView(new BannerListener() {
                @Override
                public void viewInitialized() {
                    viewReady = true;
                    setBannerVisible(true);
                }

                @Override
                public void bannerFailedToLoad() {

                }

                @Override
                public void bannerLoaded(int width, int height) {

                }

                @Override
                public void viewRemoved() {
                    viewReady = false;
                }
            });
        }
    }
}
