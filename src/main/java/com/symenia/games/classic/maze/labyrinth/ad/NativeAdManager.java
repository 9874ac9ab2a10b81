/*
 * Shows native ads at a caller-chosen position through an optional platform interface, gated by
 * the remove-ads flag, and records an ad height once one loads. A null interface makes every call
 * a no-op.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.symenia.ad.NativeAdInterface;
import com.symenia.ad.NativeAdListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class NativeAdManager {

    private static final float RETRY_TIME = 10f;

    NativeAdInterface nativeAdInterface;

    public boolean removeAdsPurchased;

    float nativeAdHeight;

    public NativeAdManager(NativeAdInterface nativeAdInterface, MazeGame game) {
        this.nativeAdInterface = nativeAdInterface;
    }

    public void setNativeAdVisible(boolean visible) {
        if(nativeAdInterface != null) {
            // After ads are removed only a hide request reaches the platform; otherwise the
            // requested visibility is forwarded as is.
            if(!removeAdsPurchased) {
                nativeAdInterface.setNativeAdVisibility(visible);
            } else if(removeAdsPurchased && !visible) {
                nativeAdInterface.setNativeAdVisibility(false);
            }
        }
    }

    public void showNativeAd(int position){
        if(nativeAdInterface != null && !removeAdsPurchased){
            nativeAdInterface.showNativeAd(new NativeAdListener() {
                @Override
                public void nativeAdLoaded(String title, String text, String action) {
                    // The loaded texts are not used here; a successful load only sets the height
                    // to a fixed 400, which is 0 until then.
                    nativeAdHeight = 400f;
                }

                @Override
                public void nativeAdFailedToLoad() {

                }
            }, position);
        }
    }
}
