package com.symenia.ad;

/**
 * Medium rectangle ad listener
 */
public interface MrecAdListener {
    /**
     * Called when a medium rectangle ad has loaded and can be shown.
     */
    void mrecAdLoaded();
    void mrecAdFailedToLoad();
}
