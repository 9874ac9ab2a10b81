package com.symenia.ad;

/**
 * Told what the player did with a shown interstitial.
 */
public interface InterstitialListener {

    void interstitialClosed();

    void interstitialClicked();
}
