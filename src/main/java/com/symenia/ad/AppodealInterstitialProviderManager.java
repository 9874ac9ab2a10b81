/*
 * Connects Appodeal interstitials to the game's request, show and interval listeners. The
 * constructor registers this object for SDK interstitial callbacks on the UI thread. A load sets
 * the loaded flag and notifies the request listener, and a later request answers at once if an ad
 * has already loaded. Showing is posted to the UI thread, and clicks and closes then go to the
 * listener given with that show call.
 */
package com.symenia.ad;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

public class AppodealInterstitialProviderManager implements InterstitialCallbacks, InterstitialInterface{

    /**
     * Passed unchanged to every InterstitialIntervalListener that asks.
     */
    private static final int INTERSTITIAL_INTERVAL = 120;

    Activity activity;
    InterstitialRequestListener requestListener;
    InterstitialListener interstitialListener;
    /**
     * Set by the first load and never cleared in this class, so every later requestInterstitial
     * answers at once.
     */
    boolean loaded;

    public AppodealInterstitialProviderManager(Activity activity)
    {
        this.activity = activity;
        final AppodealInterstitialProviderManager interstitialInstance = this;
        this.activity.runOnUiThread(new Runnable() {
            public void run()
            {
                Appodeal.setInterstitialCallbacks(interstitialInstance);
                Appodeal.muteVideosIfCallsMuted(true);
            }
        });
    }

    @Override
    public void init()
    {

    }

    @Override
    public void requestInterstitial(InterstitialRequestListener interstitialRequestListener)
    {
        // The listener is replaced on each call, so only the latest requester hears about later
        // loads.
        requestListener = interstitialRequestListener;
        if(loaded)
        {
            requestListener.interstitialLoaded();
        }
    }

    @Override
    public void showInterstitial(final InterstitialListener interstitialListener)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Appodeal.show(activity, Appodeal.INTERSTITIAL);
                // The listener is stored only when this posted task runs. Until then, click and
                // close events go to the listener stored before, if there is one.
                AppodealInterstitialProviderManager.this.interstitialListener = interstitialListener;
            }
        });
    }

    @Override
    public void getInterstitialInterval(InterstitialIntervalListener i)
    {
        i.interstitialIntervalObtained(INTERSTITIAL_INTERVAL);
    }

    @Override
    public void onInterstitialLoaded(boolean isPrecache)
    {
        loaded = true;
        if(requestListener != null)
            requestListener.interstitialLoaded();
    }

    @Override
    public void onInterstitialFailedToLoad()
    {
        // A failed load sends the same interstitialLoaded call as a success, so the requester gets
        // one callback either way.
        if(requestListener != null)
            requestListener.interstitialLoaded();
    }

    @Override
    public void onInterstitialShown()
    {
    }

    @Override
    public void onInterstitialClicked()
    {
        if(interstitialListener != null)
            interstitialListener.interstitialClicked();
    }

    @Override
    public void onInterstitialClosed()
    {
        if(interstitialListener != null)
            interstitialListener.interstitialClosed();
    }

    @Override
    public void onInterstitialExpired()
    {
    }
}
