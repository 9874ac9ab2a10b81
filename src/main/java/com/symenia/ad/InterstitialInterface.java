/*
 * Contract for an interstitial provider: create it, preload an ad, ask to be told when one is
 * ready, then show it.
 */
package com.symenia.ad;

public interface InterstitialInterface {

    void init();

    void loadInterstitial();

    void requestInterstitial(InterstitialRequestListener interstitialRequestListener);

    void showInterstitial(InterstitialListener interstitialListener);
}
