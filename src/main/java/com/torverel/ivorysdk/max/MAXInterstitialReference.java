/*
 * Acts as the listener for one MAX interstitial ad and forwards each SDK callback to the shared
 * bridge helper, passing itself so the helper can tell which ad raised the event. A failed load
 * reports a diagnostic and schedules a reload on the main looper with exponential backoff, while a
 * successful load resets that backoff. Hiding the ad and failing to display it both send will-hide
 * then hidden, then request the next load at once.
 */
package com.torverel.ivorysdk.max;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.concurrent.TimeUnit;

class MAXInterstitialReference implements MaxAdListener {
    private final MAXAdModuleBridgeHelper _maxAdModuleBridgeHelper;

    @NonNull
    private final MaxInterstitialAd _interstitialAd;

    /**
     * The listener is attached here, so SDK callbacks reach this object from construction onward.
     */
    MAXInterstitialReference(@NonNull MaxInterstitialAd interstitialAd, MAXAdModuleBridgeHelper maxAdModuleBridgeHelper) {
        _maxAdModuleBridgeHelper = maxAdModuleBridgeHelper;
        _interstitialAd = interstitialAd;
        _interstitialAd.setListener(this);
    }

    @NonNull
    public MaxInterstitialAd GetInterstitialAd() {
        return _interstitialAd;
    }

    /**
     * Counts consecutive load failures for the backoff delay and goes back to 0 in onAdLoaded.
     */
    private int retryAttempt = 0;

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        _maxAdModuleBridgeHelper.OnInterstitialClicked(this);
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        MAXAdModuleBridgeHelper.HandleErrorDiagnostic("max_errors.int_onAdDisplayFailed", error);
        PlatformHelper.Instance.LogErrorNative(error.getMessage());

        // A display failure sends the same will-hide and hidden pair as onAdHidden, so the bridge
        // sees a normal close sequence.
        _maxAdModuleBridgeHelper.OnInterstitialWillHide(this);
        _maxAdModuleBridgeHelper.OnInterstitialHidden(this);
        // Load the next ad
        _maxAdModuleBridgeHelper.ReloadInterstitial(this);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        // The single displayed callback fires both will-show and shown back to back.
        _maxAdModuleBridgeHelper.OnInterstitialWillShow(this);
        _maxAdModuleBridgeHelper.OnInterstitialShown(this);
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        MAXAdModuleBridgeHelper.HandleErrorDiagnostic("max_errors.int_onAdLoadFailed", error);
        _maxAdModuleBridgeHelper.OnInterstitialLoadFailed(this, error.getMessage());

        // Interstitial ad failed to load, retry after an exponentially growing delay (capped at 2^6 seconds).
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++retryAttempt)));

        // The delay is 2^retryAttempt seconds. The 1st failure waits 2 s, the 2nd 4 s, and the 6th
        // or any later one is capped at 64 s (64000 ms).
        new Handler(Looper.getMainLooper()).postDelayed(() -> _maxAdModuleBridgeHelper.ReloadInterstitial(this), delayMillis);
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        _maxAdModuleBridgeHelper.OnInterstitialWillHide(this);
        _maxAdModuleBridgeHelper.OnInterstitialHidden(this);
        // Load the next ad
        _maxAdModuleBridgeHelper.ReloadInterstitial(this);
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // Interstitial ad is ready to show.
        retryAttempt = 0;
        _maxAdModuleBridgeHelper.OnInterstitialLoaded(this);
    }
}
