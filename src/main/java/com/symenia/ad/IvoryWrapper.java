/*
 * Binds IvoryInterface to the Ivory_Java SDK. Work that touches the SDK or the game's listeners is
 * mostly posted to the main looper through execute, so callbacks that arrive on SDK threads reach
 * listeners on the UI thread. Results come back either through one-time listeners registered
 * before the matching call, or through removable listeners that return true once they are done.
 * Static helpers load the SDK config, route intents and supply the banner to BannerAdView.
 * Instance state tracks ads initialization and the pending rewarded request.
 */
package com.symenia.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.symenia.games.classic.maze.labyrinth.R;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.io.InputStream;

public class IvoryWrapper implements IvoryInterface {
    private static final String TAG = "IvoryWrapper";
    private static final String PRESTITIAL_UNIT_NAME = "interstitial";

    /**
     * initialized lets later callers get their callback without touching the SDK. initializing
     * blocks a second ADS_Initialized registration and a second Initialize call while the first is
     * pending.
     */
    private boolean initialized;
    private boolean initializing;

    private Handler handler;

    /**
     * Holds only the most recent rewarded request; a new request replaces it before earlier SDK
     * events arrive. It is cleared once answered, so the outcome listener left over from an earlier
     * request, which fires on a later video, finds nothing to answer twice.
     */
    private RewardedVideoActionListener rewardVideoListener;

    /**
     * The Handler is created on first use and then reused. Posting defers r until the current
     * main-thread message finishes, even when the caller is already on the main thread.
     */
    private void execute(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    public static boolean handleIntent(@Nullable Intent intent) {
        return PlatformHelper.Instance.HandleIntent(intent);
    }

    /**
     * Reads the whole raw resource into memory and passes it to the SDK as a UTF-8 string. Any
     * failure is only logged, so the caller is never told.
     */
    public static void initialize(Context context)  {
        try {
            InputStream ins = context.getResources().openRawResource(R.raw.ic);
            int size = ins.available();
            byte[] buffer = new byte[size];
            ins.read(buffer);
            ins.close();
            Ivory_Java.Instance.LoadSecureConfig(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static View getBannerView() {
        return Ivory_Java.Instance.Ads.GetBannerView("banner");
    }

    public static void showBanner() {
        Ivory_Java.Instance.Ads.ShowBanner("banner");
    }

    @Override
    public void checkConsent(OnConsentRequestedListener onConsentRequestedListener) {
        execute(() -> PlatformHelper.Instance.StartConsentProcess(
                message -> execute(onConsentRequestedListener::onConsentRequested)));
    }

    /**
     * When a banner already exists, this calls back synchronously on the caller's thread.
     * Otherwise it waits for one ADS_BANNER_Loaded event and posts the callback to the main
     * looper; if that event brings no banner view, the listener is never called.
     */
    public static void onBannerLoaded(OnBannerLoadedListener listener) {
        View bannerView = getBannerView();
        if (bannerView != null) {
            listener.onBannerLoaded(bannerView);
            return;
        }
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_BANNER_Loaded, (event, data) -> {
            View loadedBannerView = getBannerView();
            if(loadedBannerView != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onBannerLoaded(loadedBannerView));
            }
        });
    }

    @Override
    public void disableAds() {
        execute(Ivory_Java.Instance.Ads::Disable);
    }

    @Override
    public void emitEvent(String eventName) {
        execute(() -> Ivory_Java.Instance.Events.Emit(eventName));
    }

    @Override
    public void emitInterstitialEvent(String eventName, OnInterstitialDismissedListener onInterstitialDismissedListener) {
        // The dismissed listener runs inside the Emit completion callback on whatever thread the
        // SDK uses, not through execute.
        execute(() -> Ivory_Java.Instance.Events.Emit(eventName, (event, data) -> {
            if (onInterstitialDismissedListener != null) {
                onInterstitialDismissedListener.onInterstitialDismissed();
            }
        }));
    }

    @Override
    public void emitRewardedVideoEvent(String eventName, RewardedVideoActionListener rewardedVideoListener) {
        // The request is stored before posting, and the posted block and both result handlers read
        // this field, not the argument.
        rewardVideoListener = rewardedVideoListener;
        execute(() -> {
            Ivory_Java ivory = Ivory_Java.Instance;
            if (!ivory.Ads.IsRewardedVideoLoaded("rewarded_video")) {
                rewardVideoListener.onVideoUnavailable();
                return;
            }

            // Both result listeners are attached before the event is emitted. Whichever handler
            // runs first clears the field, so the other does nothing for this request.
            ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_REWARDED_VIDEO_Rewarded, this::onVideoRewarded);
            ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_REWARDED_VIDEO_NotRewarded, this::onVideoNotRewarded);
            // The completion callback is left empty because the outcome arrives only through the
            // two result events above.
            ivory.Events.Emit(eventName, (event, data) -> {
            });
        });
    }

    @Override
    public void initializeAds(OnAdsInitializedListener onAdsInitializedListener) {
        // The first call sets initializing, registers the listener and then calls Initialize. A
        // call made while that is pending returns at once, and its listener is dropped.
        if (initialized) {
            onAdsInitializedListener.onAdsInitialized();
            return;
        }
        if (initializing) return;
        initializing = true;
        Ivory_Java ivory = Ivory_Java.Instance;
        // The listener is registered before Initialize, so an ADS_Initialized event raised during
        // Initialize itself is still caught. It sets initialized and clears initializing before it
        // posts the callback.
        ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_Initialized, (event, data) -> {
            initialized = true;
            initializing = false;
            execute(onAdsInitializedListener::onAdsInitialized);
        });
        ivory.Ads.Initialize();
    }

    @Override
    public void onPrestitialEnabled(OnPrestitialLoadedListener onPrestitialLoadedListener) {
        Ivory_Java ivory = Ivory_Java.Instance;
        if (ivory.Ads.IsInterstitialLoaded(PRESTITIAL_UNIT_NAME)) {
            execute(onPrestitialLoadedListener::onPrestitialLoaded);
            return;
        }
        // The callback returns true only on a match, which ends this removable listener. Load
        // events for other units return false and keep it registered.
        ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded, (event, data) -> {
            // contains is a substring test, so any unit name that includes "interstitial" also
            // matches.
            if (data.contains(PRESTITIAL_UNIT_NAME)) {
                execute(onPrestitialLoadedListener::onPrestitialLoaded);
                return true;
            }

            return false;
        });
    }

    @Override
    public void onPrestitialShown(OnInterstitialShownListener onInterstitialShownListener) {
        Ivory_Java ivory = Ivory_Java.Instance;
        // Matches the same way as onPrestitialEnabled but has no already-shown check, so only
        // shows that happen after registration are reported.
        ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown, (event, data) -> {
            if (data.contains(PRESTITIAL_UNIT_NAME)) {
                execute(onInterstitialShownListener::onInterstitialShown);
                return true;
            }

            return false;
        });
    }

    @Override
    public void openPrivacyCenter() {
        Ivory_Java.ConsentHelper.ShowPrivacyCenter();
    }

    @Override
    public void openPrivacyPolicyUrl() {
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    @Override
    public String privacyCenterLabel() {
        return Ivory_Java.ConsentHelper.GetPrivacyCenterText();
    }

    @Override
    public void setupDebugMenu(SaveDataManager saveDataManager) {
        // Runs on every debug render event and returns false, so it stays registered. The button
        // flips the forced flag against the current status: while the status is Enabled, the
        // button reads "Disable Play Pass" and a press forces the flag off.
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.DEBUG_RenderDebug, (event, data) -> {
            boolean isPlayPassActive = saveDataManager.isPlayPass();
            Ivory_Java ivory = Ivory_Java.Instance;
            ivory.Debug.ImGuiText("Play Pass status: " + (isPlayPassActive ? "Enabled" : "Disabled"));
            if (ivory.Debug.ImGuiButton(isPlayPassActive ? "Disable Play Pass" : "Enable Play Pass")) {
                saveDataManager.setForcePlayPass(!isPlayPassActive);
                ivory.Debug.ImGuiText("DONE");
            }
            ivory.Debug.ImGuiText("Restart the app so changes can take effect");

            return false;
        });
    }

    /**
     * A not-rewarded result reaches the game as onVideoClosed. The method reference binds the
     * current listener when it is created, so nulling the field afterwards does not change what
     * the posted task calls.
     */
    private void onVideoNotRewarded(String event, String data) {
        if (rewardVideoListener != null) {
            execute(rewardVideoListener::onVideoClosed);
            rewardVideoListener = null;
        }
    }

    /**
     * Works the same way as onVideoNotRewarded, but delivers onVideoRewarded.
     */
    private void onVideoRewarded(String event, String data) {
        if (rewardVideoListener != null) {
            execute(rewardVideoListener::onVideoRewarded);
            rewardVideoListener = null;
        }
    }

    public interface OnBannerLoadedListener {
        void onBannerLoaded(View view);
    }
}
