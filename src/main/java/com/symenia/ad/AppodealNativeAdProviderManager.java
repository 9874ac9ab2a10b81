/*
 * Fetches Appodeal native ads and shows one at a time in a NativeAdViewContentStream at the bottom
 * of the launcher's layout. The first showNativeAd call disables the listed networks, registers
 * callbacks, initializes and caches native ads, and adds an empty view. Later calls, and each
 * onNativeLoaded, take up to three ads and, while visible is set, swap the current view for a new
 * one per ad. setNativeAdVisibility hides or shows the current view along with the SDK's native
 * type. Tasks posted to the UI thread share the visible flag and the nativeAdView field.
 */
package com.symenia.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;
import com.symenia.games.classic.maze.labyrinth.R;

public class AppodealNativeAdProviderManager implements NativeCallbacks, NativeAdInterface {

    Activity activity;
    NativeAdListener nativeAdListener;

    /**
     * Set before the setup task is posted, so only the first showNativeAd call initializes.
     */
    boolean initialized;
    /**
     * Each posted task reads this flag when it runs, not when it is posted, and builds a view only
     * if the flag is true at that time.
     */
    boolean visible;

    RelativeLayout layout;
    /**
     * Holds the view now in the layout. It starts as the empty view added during setup and is
     * replaced on each swap.
     */
    NativeAdViewContentStream nativeAdView;

    int orientation;

    public AppodealNativeAdProviderManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void showNativeAd(NativeAdListener nativeAdListener, int orientation)
    {
        this.nativeAdListener = nativeAdListener;
        if(!initialized)
       {
           init(orientation);
       }
       else
        {
            // Logs the count that the SDK reports as available before asking for up to three ads.
            Log.i("NAds:" ,  "Native Ad Loaded :"  + Appodeal.getAvailableNativeAdsCount());
            // Null entries are skipped, and each remaining ad gets its own new view in place of the
            // last one.
            for (NativeAd ad : Appodeal.getNativeAds(3)) {
                if (ad != null) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final NativeAd ad1 = ad;
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            if(visible)
                            {
                                layout = ((AndroidLauncher)activity).getLayout();
                                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // Margins are fixed pixel values and are not scaled to screen
                                // density.
                                l.bottomMargin = 180;
                                l.leftMargin = 20;
                                l.rightMargin = 20;
                                // With three non-null ads, three tasks run in turn, and only the
                                // view from the last one stays in the layout.
                                layout.removeView(nativeAdView);
                                nativeAdView = new NativeAdViewContentStream(activity, ad1);
                                nativeAdView.showSponsored(true);
                                layout.addView(nativeAdView, l);
                            }

                        }
                    });
                }

            }
        }
    }

    private void init(final int orientation)
    {
        initialized = true;
        this.orientation = orientation;
        final AppodealNativeAdProviderManager nativeInstance = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Appodeal.disableLocationPermissionCheck();
                Appodeal.disableWriteExternalStoragePermissionCheck();
                for (String network : AppodealDisableNetworks.networks) {
                    Appodeal.disableNetwork(activity.getApplicationContext(), network);
                }
                // The callbacks are registered before initialize and cache are called.
                Appodeal.setNativeCallbacks(nativeInstance);
                Appodeal.initialize(activity,
                        activity.getString(R.string.appodeal_app_key),
                        Appodeal.NATIVE,
                        orientation == 2 || orientation == 0);

                Appodeal.setAutoCacheNativeIcons(true);
                Appodeal.setAutoCacheNativeMedia(true);
                Appodeal.setNativeAdType(Native.NativeAdType.Auto);
                // Asks the SDK to cache native ads after the auto-cache and ad type settings are
                // applied.
                Appodeal.cache(activity, Appodeal.NATIVE);
                Appodeal.setTesting(false);

                Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.debug);
                Log.d("Ads :", "Native ads initialize");

                // The cast requires the activity to be an AndroidLauncher.
                layout = ((AndroidLauncher)activity).getLayout();
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // This first view has no ad and no margins, unlike the views built for loaded ads,
                // but it fills nativeAdView so later swaps and visibility changes have a view to
                // act on.
                nativeAdView = new NativeAdViewContentStream(activity, (NativeAd) null);
                nativeAdView.showSponsored(true);
                layout.addView(nativeAdView, l);

            }
        });
    }
    @Override
    public void setNativeAdVisibility(boolean visible)
    {
       this.visible = visible;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Reads the field, not the parameter, so the value current when the task runs
                // decides between hiding and showing.
                if(!AppodealNativeAdProviderManager.this.visible)
                {
                    Appodeal.hide(activity, Appodeal.NATIVE);
                    // Only the most recently created view is toggled; it is the only one in the
                    // layout.
                    nativeAdView.setVisibility(View.GONE);
                }
                else
                {
                    Appodeal.show(activity, Appodeal.NATIVE);
                    nativeAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideNativeAds()
    {

    }

    /**
     * Runs on every load. Each non-null ad adds another view to the layout, in place of the view
     * before it.
     */
    @Override
    public void onNativeLoaded()
    {
        Log.i("NAds:" ,  "Native Ad Loaded");
        // Asks the SDK for at most three ads and skips null entries.
        for (NativeAd ad : Appodeal.getNativeAds(3)) {
            if (ad != null) {
                final NativeAd ad1 = ad;
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // If visible is false when this task runs, this ad gets no view.
                        if(visible)
                        {
                            layout = ((AndroidLauncher)activity).getLayout();
                            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            l.bottomMargin = 180;
                            l.leftMargin = 20;
                            l.rightMargin = 20;
                            layout.removeView(nativeAdView);
                            nativeAdView = new NativeAdViewContentStream(activity, ad1);
                            nativeAdView.showSponsored(true);
                            layout.addView(nativeAdView, l);
                        }

                    }
                });
            }

        }
    }

    @Override
    public void onNativeFailedToLoad()
    {
        Log.i("Ads:", "Native Ad Loaded");
    }

    @Override
    public void onNativeShown(NativeAd nativeAd)
    {
        // These callbacks only log and pass nothing to the listener.
        Log.i("Ads:", "Native Ad Shown");
    }

    @Override
    public void onNativeClicked(NativeAd nativeAd)
    {
        Log.i("Ads:", "Native Ad Clicked");
    }

    @Override
    public void onNativeExpired()
    {
        Log.i("Ads:", "Native Ad Expired");
    }

    @Override
    public void init()
    {

    }
}
