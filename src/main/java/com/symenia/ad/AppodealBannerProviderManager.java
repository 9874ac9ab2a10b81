/*
 * Shows an Appodeal banner at the bottom of an Android activity and passes load results to a
 * BannerListener. The first showBanner call runs SDK setup on the UI thread and then shows the
 * banner. Later calls only show it again. setBannerVisible shows or hides the banner once the SDK
 * reports it as initialized, and onResume passes the activity's resume on to the SDK. A load and a
 * load failure both report a fixed 320 by 50 size to the listener.
 */
package com.symenia.ad;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.symenia.games.classic.maze.labyrinth.R;

public class AppodealBannerProviderManager implements BannerCallbacks, BannerInterface{

    Activity activity;

    BannerListener bannerListener;

    /**
     * Holds the last value passed to setBannerVisible. The posted task reads it when it runs, so
     * the latest value at that moment wins.
     */
    boolean bannerVisible;
    /**
     * Set before the setup task is posted, so a second showBanner call takes the show branch and
     * setup runs only once.
     */
    boolean initialized;
    public AppodealBannerProviderManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void showBanner(BannerListener bannerListener, int orientation)
    {
        // The listener is replaced on every call, so callbacks go only to the most recent caller.
        this.bannerListener = bannerListener;
        if (!initialized)
            init(orientation);
        else
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
                }
            });
    }

    @Override
    public void hideBanner()
    {

    }

    @Override
    public void setBannerVisible(boolean visible)
    {
        bannerVisible = visible;
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                // Show and hide are skipped until the SDK reports the bottom banner as
                // initialized, so calls made before setup only store the flag.
                if (Appodeal.isInitialized(
                        Appodeal.BANNER_BOTTOM)) {
                    if (bannerVisible) {
                        Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
                    } else {
                        Appodeal.hide(activity, Appodeal.BANNER_BOTTOM);
                    }
                }
            }
        });
    }

    private void init(final int orientation)
    {
        initialized = true;
        final AppodealBannerProviderManager bannerInstance = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Appodeal.disableLocationPermissionCheck();
                Appodeal.disableWriteExternalStoragePermissionCheck();
                // The listed networks are disabled before initialize is called.
                for (String network : AppodealDisableNetworks.networks) {
                    Appodeal.disableNetwork(activity.getApplicationContext(), network);
                }
                Appodeal.set728x90Banners(true);
                Appodeal.setSmartBanners(
                        false);
                // The last argument is true only when orientation is 0 or 2.
                Appodeal.initialize(activity,
                        activity.getString(R.string.appodeal_app_key),
                        267,
                        orientation == 2 || orientation == 0);
                Appodeal.setBannerCallbacks(bannerInstance);
                Appodeal.setBannerAnimation(false);
                // This code already runs on the UI thread, so runOnUiThread runs this show at once
                // instead of queueing it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Appodeal.show(activity,
                                Appodeal.BANNER_BOTTOM);
                    }
                });
            }
        });
    }

    @Override
    public void onBannerShown()
    {

    }

    @Override
    public void onBannerLoaded(int i, boolean isPrecache)
    {
        // Only precache loads notify the listener; a regular load does not.
        if (isPrecache)
            if (bannerListener != null)
                bannerListener.bannerLoaded(
                        320, 50);
    }

    @Override
    public void onBannerFailedToLoad()
    {
        // A failure reports the same fixed 320x50 size as a load, so the listener gets the same
        // call either way.
        if (bannerListener != null)
            bannerListener.bannerLoaded(
                    320, 50);
    }

    @Override
    public void onBannerClicked()
    {

    }

    @Override
    public void onBannerExpired()
    {

    }

    @Override
    public void init()
    {

    }

    /**
     * Passes the activity's resume on to the SDK for the banner ad type.
     */
    public void onResume()
    {
        Appodeal.onResume(activity, Appodeal.BANNER);
    }

}
