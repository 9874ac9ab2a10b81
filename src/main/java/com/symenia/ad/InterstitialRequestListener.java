package com.symenia.ad;

/**
 * Answers a requestInterstitial call: an ad is ready, or none could be had.
 */
public interface InterstitialRequestListener {

    void interstitialLoaded();

    void error();
}
