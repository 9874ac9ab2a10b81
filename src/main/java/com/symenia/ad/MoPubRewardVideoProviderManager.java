/*
 * Drives MoPub rewarded videos for one ad unit and forwards activity lifecycle calls to the MoPub
 * SDK. init registers this object as the listener and starts a load if the SDK is initialized.
 * Load success sets isVideoLoaded; load failure, completion and close clear it. showRewardVideo
 * plays a cached video or starts a new load and reports unavailableVideo. A successful reward sets
 * isRewarded, which closedVideo receives and which stays set until resetReward.
 */
package com.symenia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

/**
 * Ad manager of MoPub
 */
public class MoPubRewardVideoProviderManager implements RewardVideoInterface, MoPubRewardedVideoListener {

    private Activity mActivity;
    private RewardVideoListener mRewardVideoListener;

    /**
     * Set only by a successful completion and cleared only by resetReward, so the caller must
     * reset it between videos.
     */
    private boolean isRewarded;
    private boolean isVideoLoaded;
    private boolean isTablet;


    private static final String YOUR_PACKAGE_NAME = "com.symenia.games.puzzlecollection";

    /**
     * Null until init assigns it, so init must run before any request or show.
     */
    private String rewardVideoUnitId = null;


    public MoPubRewardVideoProviderManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Each lifecycle method here is meant to be called from the matching callback of mActivity.
     */
    public void onCreate() {
        MoPub.onCreate(mActivity);
    }

    public void onStart() {
        MoPub.onStart(mActivity);
    }

    public void onPause() {
        MoPub.onPause(mActivity);
    }

    public void onBackPressed() {
        MoPub.onBackPressed(mActivity);
    }


    public void onResume() {
        MoPub.onResume(mActivity);


    }

    public void onStop() {
        MoPub.onStop(mActivity);
    }


    public void onDestroy() {
        MoPub.onDestroy(mActivity);
    }

    /**
     * The listener is registered before the load on the UI thread so load callbacks reach this
     * object. If the SDK is not initialized yet, no load starts here.
     */
    @Override
    public void init() {
        rewardVideoUnitId = "YOUR_MOPUB_REWARDED_AD_UNIT_ID";
        final MoPubRewardVideoProviderManager manager = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.setRewardedVideoListener(manager);
                if (MoPub.isSdkInitialized()) {

                    MoPubRewardedVideos.loadRewardedVideo(rewardVideoUnitId,
                            new MoPubRewardedVideoManager.RequestParameters("keywords", null, null));

                }
            }
        });

    }


    /**
     * Loads only when neither the local flag nor the SDK reports a cached video and the SDK is
     * initialized; otherwise it does nothing.
     */
    @Override
    public void requestRewardVideo() {
        if (!isVideoLoaded & !MoPubRewardedVideos.hasRewardedVideo(rewardVideoUnitId)) {
            if (MoPub.isSdkInitialized()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideos.loadRewardedVideo(rewardVideoUnitId,
                                new MoPubRewardedVideoManager.RequestParameters("keywords", null, null));

                    }
                });
            }
        }
    }

    /**
     * The listener is stored first so events from this show reach it. With no video loaded, it
     * starts a load and reports unavailableVideo, or returns silently if the SDK is not
     * initialized. Otherwise the cache is checked again on the UI thread. For example, if
     * isVideoLoaded is true but the SDK cache is empty, this also loads and reports
     * unavailableVideo.
     */
    @Override
    public void showRewardVideo(final RewardVideoListener listener) {
        mRewardVideoListener = listener;
        if (!isVideoLoaded) {
            if (!MoPubRewardedVideos.hasRewardedVideo(rewardVideoUnitId)) {
                if (MoPub.isSdkInitialized()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.loadRewardedVideo(rewardVideoUnitId,
                                    new MoPubRewardedVideoManager.RequestParameters("keywords", null, null));
                            if (listener != null) {
                                listener.unavailableVideo();
                            }
                        }
                    });
                }
                return;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MoPubRewardedVideos.hasRewardedVideo(rewardVideoUnitId)) {
                    MoPubRewardedVideos.showRewardedVideo(rewardVideoUnitId);
                } else {
                    MoPubRewardedVideos.loadRewardedVideo(rewardVideoUnitId,
                            new MoPubRewardedVideoManager.RequestParameters("keywords", null, null));
                    if (listener != null) {
                        listener.unavailableVideo();
                    }
                }
            }
        });
    }

    @Override
    public void resetReward() {
        isRewarded = false;
    }


    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        String logMessage = adUnitId + "started";
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        String logMessage = adUnitId + "- " + errorCode.toString();
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        String logMessage = adUnitId + "loaded";
        isVideoLoaded = true;
    }

    /**
     * Starts another load at once on the UI thread.
     */
    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        isVideoLoaded = false;
        String logMessage = adUnitId + "failed";

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.loadRewardedVideo(rewardVideoUnitId,
                        new MoPubRewardedVideoManager.RequestParameters("keywords", null, null));
            }
        });
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        String logMessage = adUnitId + "clicked";
    }

    /**
     * Only a successful reward with a listener present sets isRewarded and reports completion.
     */
    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        isVideoLoaded = false;

        if (mRewardVideoListener != null && reward.isSuccessful()) {
            isRewarded = true;
            mRewardVideoListener.completedVideo(true);
        }

    }

    /**
     * closedVideo receives whether a reward was earned, not merely that the video closed.
     */
    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        isVideoLoaded = false;
        String logMessage = adUnitId + "closed";

        if (mRewardVideoListener != null) {
            mRewardVideoListener.closedVideo(isRewarded);
        }
    }

}
