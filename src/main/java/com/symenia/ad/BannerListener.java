/*
 * Callbacks a banner provider uses to report its view's lifecycle and its load results.
 */
package com.symenia.ad;

public interface BannerListener {

    void viewInitialized();

    void bannerLoaded(int width, int height);

    void bannerFailedToLoad();

    void viewRemoved();

}
