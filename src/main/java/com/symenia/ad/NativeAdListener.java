package com.symenia.ad;

/**
 * Management of events of native ads
 */
public interface NativeAdListener {
    /**
     * Passes the loaded ad's headline, body and call-to-action text to the caller.
     */
    void nativeAdLoaded(String headline, String body, String callToAction);
    void nativeAdFailedToLoad();
}
