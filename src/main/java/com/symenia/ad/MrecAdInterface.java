package com.symenia.ad;

/**
 * Medium rectangle ad provider interface
 */
public interface MrecAdInterface {

    void init();

    /**
     * adsListener is told whether the medium rectangle loaded or failed.
     */
    void showMrecAd(MrecAdListener adsListener, int sizeId);

    void setMrecAdVisibility(boolean isVisible);
}
