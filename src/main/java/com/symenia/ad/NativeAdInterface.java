/*
 * Contract for native-ad providers that show, toggle and hide text ads.
 */
package com.symenia.ad;

/**
 * Native ads interface
 */
public interface NativeAdInterface {

    void init();

    void showNativeAd(NativeAdListener adsListener, int sizeId);

    void setNativeAdVisibility(boolean isVisible);

    void hideNativeAds();

}
