/*
 * Preloads and shows a full-screen MoPub interstitial, first asking Amazon for a bid whose
 * keywords, when one arrives, are set on the MoPub request. init, or loadInterstitial while no
 * interstitial exists, builds the interstitial on the UI thread once MoPub is initialized. Load
 * results arrive in the listener callbacks, which set isLoaded and notify the request listener.
 * showInterstitial shows a ready ad with sound muted through AdSoundAdjuster; dismissal restores
 * the sound, clears isLoaded and starts the next load.
 */
package com.symenia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.symenia.games.classic.maze.labyrinth.R;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialProviderManager implements InterstitialInterface, MoPubInterstitial.InterstitialAdListener {

    private Activity mActivity;
    private MoPubInterstitial moPubInterstitial;
    /**
     * Set when MoPub reports a load and cleared on dismissal; requestInterstitial uses it to
     * answer at once.
     */
    boolean isLoaded;

    private InterstitialListener mListener;
    private InterstitialRequestListener mInterstitialRequestListener;

    private boolean isTablet;

    private int consecutiveErrors = 0;
    DTBAdRequest dtbAdRequest;


    public MoPubInterstitialProviderManager(Activity activity) {
        mActivity = activity;
    }

    private void createInterstitial(MoPubInterstitialProviderManager interstitialManager) {
        // If MoPub isn't initialized, nothing is created and moPubInterstitial stays null, so the
        // next loadInterstitial calls init again.
        if(MoPub.isSdkInitialized()) {

            isTablet = mActivity.getApplicationContext().getResources().getBoolean(R.bool.is_tablet);
            if(isTablet) {
                moPubInterstitial = new MoPubInterstitial(mActivity, "YOUR_MOPUB_TABLET_INTERSTITIAL_ID");
            }
            else {
                moPubInterstitial = new MoPubInterstitial(mActivity, "YOUR_MOPUB_INTERSTITIAL_ID");
            }
            moPubInterstitial.setInterstitialAdListener(interstitialManager);
            dtbAdRequest = new DTBAdRequest();
            dtbAdRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_INTERSTITIAL_SLOT_ID"));
            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    // Without a bid the interstitial still loads, just without Amazon keywords.
                    moPubInterstitial.load();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    moPubInterstitial.setKeywords(dtbAdResponse.getMoPubKeywords());
                    moPubInterstitial.load();
                }
            });
        }
    }

    private void loadMoPubInterstitial() {
        moPubInterstitial.load();
    }

    private void showMoPubInterstitial() {
        AdSoundAdjuster.getInstance(moPubInterstitial.getActivity()).setMuted();
        // Readiness is checked again here because this runs later on the UI thread than the check
        // in showInterstitial.
        if (moPubInterstitial.isReady()) moPubInterstitial.show();
    }

    @Override
    public void init() {
        //Make sure all the UI actions are executed from the main UI thread
        mActivity.runOnUiThread(() -> createInterstitial(this));
    }

    @Override
    public void loadInterstitial() {
        // A null interstitial means creation hasn't happened, so creation and its Amazon bid are
        // retried instead of a plain load.
        if(moPubInterstitial == null) init();
        else mActivity.runOnUiThread(() -> loadMoPubInterstitial());
    }

    public void onDestroy() {
        if(dtbAdRequest != null) dtbAdRequest.stop();
        if(moPubInterstitial != null) moPubInterstitial.destroy();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if(mListener != null) mListener.interstitialClicked();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        isLoaded = false;
        // The next ad starts loading right away, so a later show can find one ready.
        if(moPubInterstitial != null) moPubInterstitial.load();
        AdSoundAdjuster.getInstance(interstitial.getActivity()).restoreSettings();
        if(mListener != null) mListener.interstitialClosed();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

        // A set request listener hears of each failure, including ones followed by a retry.
        if(mInterstitialRequestListener != null) mInterstitialRequestListener.error();

        ++consecutiveErrors;
        if(moPubInterstitial != null) {
            // This allows up to two retries: failures 1 and 2 reload, while the third brings the
            // count to 3 and stops until a load resets it to 0.
            if (consecutiveErrors < 3) {
                moPubInterstitial.load();
            }
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        isLoaded = true;
        if(mInterstitialRequestListener != null) mInterstitialRequestListener.interstitialLoaded();
        consecutiveErrors = 0;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void requestInterstitial(InterstitialRequestListener interstitialRequestListener) {
        mInterstitialRequestListener = interstitialRequestListener;
        // If no ad is loaded yet, the listener is kept and called later from onInterstitialLoaded.
        if(isLoaded) {
            interstitialRequestListener.interstitialLoaded();
        }
    }

    @Override
    public void showInterstitial(InterstitialListener interstitialListener) {
        mListener = interstitialListener;
        if(moPubInterstitial != null) {
            if (moPubInterstitial.isReady()) {
                mActivity.runOnUiThread(() -> showMoPubInterstitial());
                return;
            }
        }
        // Not shown: the caller hears of it as a closed ad, so it asks for a new one.
        if(mListener != null) mListener.interstitialClosed();
    }
}
