/*
 * Contract for a full-screen ad that is loaded, checked, shown, destroyed and reports loads.
 */
package com.symenia.ad;

public interface PrestitialInterface {
    void initialize();
    void show();
    boolean isReady();
    void destroy();
    void setOnPrestitialLoaded(OnPrestitialLoaded onPrestitialLoaded);

    interface OnPrestitialLoaded {
        void onPrestitialLoaded();
    }
}
