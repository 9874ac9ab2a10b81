/*
 * Shows a medium-rectangle banner in a MoPubView pinned to the bottom centre of the launcher's
 * RelativeLayout, with an Amazon bid request run before each MoPub load. init creates the view
 * hidden on the UI thread, and it must exist before showBanner starts the bid cycle. A bid result,
 * good or bad, leads to loadMoPub, which the firstRequest flag lets through once per arming.
 * setBannerVisible(true) and load failures re-arm the flag. Each loaded banner clears its keywords
 * and requests a new bid. Failures retry until three in a row have failed, and a success resets
 * that count.
 */
package com.symenia.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;
import com.symenia.games.classic.maze.labyrinth.R;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub Mrec Provider
 */
public class MoPubMrecProviderManager implements BannerInterface, MoPubView.BannerAdListener {

    private static final String TAG = "MoPubMrec";

    private Activity mActivity;

    private MoPubView moPubView;

    private BannerListener mBannerListener;

    private RelativeLayout layout;

    private boolean isTablet;

    /**
     * Failures since the last successful load; retries stop when this reaches 3.
     */
    private int consecutiveErrors = 0;
    /**
     * Gate that lets only one MoPub load through until it is set true again.
     */
    private boolean firstRequest = true;


    public MoPubMrecProviderManager(Activity activity) {
        this.mActivity = activity;
    }


    /**
     * Places the view bottom-aligned and centred, with a bottom margin that is a share of screen
     * height: 14% on phones, 18% on tablets. For example, a 1920 px phone screen gives (int) 268.8
     * = 268 px.
     */
    private void addView(View view) {
        layout = ((AndroidLauncher) mActivity).getLayout();
        isTablet = mActivity.getApplicationContext().getResources().getBoolean(R.bool.is_tablet);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        double heightD = mActivity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        if (isTablet) {
            params.bottomMargin = (int) (heightD * 0.18);
        } else {
            params.bottomMargin = (int) (heightD * 0.14);
        }
        layout.addView(view, params);
        // The params read back here are the ones just attached, so changing only width and height
        // keeps the alignment rules and margin.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getHeight();
        layoutParams.width = getWidth();
        view.setLayoutParams(layoutParams);
    }


    /**
     * The view starts GONE, so nothing is visible until setBannerVisible(true), even after an ad
     * loads.
     */
    private void createBannerView(MoPubMrecProviderManager listener) {
        moPubView = new MoPubView(mActivity.getApplicationContext());
        moPubView.setAdUnitId("YOUR_MOPUB_MREC_AD_UNIT_ID");
        moPubView.setBannerAdListener(listener);
        moPubView.setVisibility(View.GONE);
        addView(moPubView);

    }


    private void showBannerView() {
        if (moPubView != null) {
            moPubView.setVisibility(View.VISIBLE);
        }
    }

    private void hideBannerView() {
        if (moPubView != null) {
            moPubView.setVisibility(View.GONE);
        }
    }


    private int getHeight() {
        return (int) mActivity.getResources().getDimension(R.dimen.mrec_banner_height);
    }

    private int getWidth() {
        return (int) mActivity.getResources().getDimension(R.dimen.mrec_banner_width);
    }

    /**
     * Asks for a 300x250 bid; both callbacks end in loadMoPub, so a MoPub load still depends on
     * the firstRequest gate.
     */
    private void loadAd() {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(300, 250, "YOUR_AMAZON_MREC_SLOT_UUID"));

        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                String logMessage = "Amazon Request onFailure: " + adError.getMessage();

                // Without a bid, MoPub still loads, just with no bid keywords attached.
                loadMoPub();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                // We're only interested in getting bids, not actually rendering the ad.
                if (MoPub.isSdkInitialized() && moPubView != null) {
                    moPubView.setKeywords(dtbAdResponse.getMoPubKeywords());
                    loadMoPub();
                }
            }
        });

    }



    /**
     * Removing and re-adding the view reruns addView, so the margin, tablet flag and size are read
     * again around the load.
     */
    private void loadMoPub() {
        if (firstRequest) {
            firstRequest = false;
            moPubView.loadAd();
            layout.removeView(moPubView);
            addView(moPubView);
        }
    }


    public void destroy() {
        if (moPubView != null) {
            moPubView.destroy();
        }
    }


    @Override
    public void init() {
        // The view is created later on the UI thread, so moPubView can still be null right after
        // init returns.
        mActivity.runOnUiThread(() -> createBannerView(this));
    }

    @Override
    public void initializeAdsView(BannerListener adsListener) {

    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    /**
     * Keywords are cleared so a spent bid is not sent again. The first and second consecutive
     * failures re-arm the gate and request a new bid, but the third leaves the count at 3 and
     * stops.
     */
    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        String str = "onBannerFailed: " + errorCode.toString();

        banner.setKeywords("");
        consecutiveErrors++;

        if (consecutiveErrors < 3) {
            // The retry's bid must load MoPub again.
            firstRequest = true;
            loadAd();
        }
    }


    /**
     * Starts the next bid, but with firstRequest false that bid loads nothing until the gate is
     * re-armed.
     */
    @Override
    public void onBannerLoaded(MoPubView banner) {
        banner.setKeywords("");
        loadAd();
        consecutiveErrors = 0;
    }



    /**
     * Making the banner visible re-arms the gate so the next bid result reloads MoPub; view
     * changes are posted to the UI thread.
     */
    @Override
    public void setBannerVisible(boolean visible) {
        if (visible) {
            firstRequest = true;
            mActivity.runOnUiThread(this::showBannerView);
        } else {
            mActivity.runOnUiThread(this::hideBannerView);
        }
    }


    /**
     * Stores the listener and starts the bid-then-load cycle.
     */
    @Override
    public void showBanner(BannerListener listener) {
        mBannerListener = listener;
        loadAd();
    }

    @Override
    public void hideBanner() {

    }
}
