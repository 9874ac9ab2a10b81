/*
 * Contract for a banner provider that the game drives to create, show and hide a banner view.
 */
package com.symenia.ad;

public interface BannerInterface {

    void init();

    void setBannerVisible(boolean visible);

    void initializeAdsView(BannerListener bannerListener);

    void showBanner(BannerListener bannerListener);

    void hideBanner();

}
