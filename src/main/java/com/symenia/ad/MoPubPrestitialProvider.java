/*
 * Wraps a MoPub interstitial used as a prestitial, posting load, show and release to a main-thread
 * handler so those calls run on the main thread whatever thread invokes them. initialize starts
 * the first load, and a new load starts after every failure and every dismissal. Callers can poll
 * isReady or register OnPrestitialLoaded to learn when a load finishes. destroy detaches the
 * listener before destroying the ad.
 */
package com.symenia.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubPrestitialProvider implements PrestitialInterface, MoPubInterstitial.InterstitialAdListener {
    @NonNull
    private final MoPubInterstitial interstitial;

    /**
     * Null until setOnPrestitialLoaded is called; loads that finish before then notify no one.
     */
    @Nullable
    private OnPrestitialLoaded onPrestitialLoaded;

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MoPubPrestitialProvider(Activity activity) {
        interstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_PRESTITIAL_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(this);
    }

    @Override
    public void initialize() {
        handler.post(interstitial::load);
    }

    @Override
    public void show() {
        handler.post(interstitial::show);
    }

    /**
     * Queried directly rather than posted, so it reflects the state at call time.
     */
    @Override
    public boolean isReady() {
        return interstitial.isReady();
    }

    @Override
    public void destroy() {
        handler.post(this::releaseInterstitial);
    }

    @Override
    public void setOnPrestitialLoaded(@NonNull OnPrestitialLoaded onLoaded) {
        this.onPrestitialLoaded = onLoaded;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (onPrestitialLoaded != null) {
            onPrestitialLoaded.onPrestitialLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Reloads at once after each failure.
        handler.post(interstitial::load);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Starts loading the next ad once the shown one is dismissed.
        handler.post(interstitial::load);
    }

    /**
     * The listener is cleared first so destroying the ad cannot call back into this object.
     */
    private void releaseInterstitial() {
        interstitial.setInterstitialAdListener(null);
        interstitial.destroy();
    }
}
