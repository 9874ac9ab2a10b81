/*
 * Shows a MoPub banner at the bottom centre of the launcher's layout, fetching an Amazon bid first
 * so its keywords can go with the MoPub request. initializeAdsView must come first: it creates the
 * hidden view on the UI thread and reports viewInitialized. setBannerVisible(true) reveals the
 * view and starts an Amazon request whose outcome leads to at most one MoPub load, guarded by
 * firstRequest. setBannerVisible(false) destroys the view, so initializeAdsView is needed again
 * before the banner can be shown. Each created view is also tracked through a weak reference, so
 * hiding or onDestroy can destroy any view still alive.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoPubBannerProviderManager implements MoPubView.BannerAdListener, BannerInterface {

    private final static String TAG = "MoPubBanner";
    private RelativeLayout layout;
    private MoPubView moPubView;
    private BannerListener mBannerListener;
    /**
     * Holds weak references to each view created; entries whose view has been collected are
     * skipped when destroying.
     */
    private List<WeakReference<MoPubView>> weakBanners = new ArrayList<>();
    private Activity mActivity;
    /**
     * Counts MoPub failures since the last successful load; retries stop once the count reaches 3.
     */
    private int consecutiveErrors = 0;
    /**
     * Allows one MoPub load per setBannerVisible(true); later Amazon responses only refresh the
     * keywords.
     */
    private boolean firstRequest = true;

    public MoPubBannerProviderManager(Activity activity) {
        mActivity = activity;
    }

    private void addView(View view) {
        // Requires the activity to be an AndroidLauncher; the cast fails otherwise.
        this.layout = ((AndroidLauncher)mActivity).getLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.layout.addView(view, params);
        // After the view is added, WRAP_CONTENT is replaced with the dimension sizes; the cast to
        // int drops fractional pixels, so 50.7 px becomes 50.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = this.getHeight();
        layoutParams.width = this.getWidth();
        view.setLayoutParams(layoutParams);
    }

    private void createBannerView(MoPubBannerProviderManager providerManager) {
        this.moPubView = new MoPubView(mActivity.getApplicationContext());
        this.moPubView.setAdUnitId(getAdUnitId());
        // The manager passed in is registered as the listener, so MoPub results reach
        // onBannerLoaded and onBannerFailed.
        this.moPubView.setBannerAdListener(providerManager);
        // The view stays hidden until showBannerView.
        this.moPubView.setVisibility(View.GONE);
        this.addView(this.moPubView);
        // mBannerListener must already be set when this runs; initializeAdsView assigns it before
        // posting to the UI thread.
        mBannerListener.viewInitialized();
        weakBanners.add(new WeakReference<>(this.moPubView));
    }

    private void destroyAllBanners() {
        Iterator<WeakReference<MoPubView>> iterator = this.weakBanners.iterator();

        while(iterator.hasNext()) {
            MoPubView banner = iterator.next().get();
            if (banner != null) {
                banner.destroy();
            }
        }

        this.weakBanners.clear();
    }

    private void showBannerView() {
        if (this.moPubView != null) {
            this.moPubView.setVisibility(View.VISIBLE);
            this.loadBannerAds();
        }
    }

    private void hideBannerView() {
        if (this.moPubView != null) {
            this.moPubView.setVisibility(View.GONE);
            // The view is destroyed and taken out of the layout, so later show calls do nothing
            // until initializeAdsView creates a new one.
            moPubView.destroy();
            layout.removeView(moPubView);
            moPubView = null;
            destroyAllBanners();
            if(mBannerListener != null) mBannerListener.viewRemoved();
        }
    }

    private String getAdUnitId() {
        if (this.isTablet()) {
        }
        return "YOUR_MOPUB_AD_UNIT_ID";
    }

    private String getAmazonBannerId() {
        if (this.isTablet()) {
            return "YOUR_AMAZON_TABLET_BANNER_SLOT_ID";
        }
        return "YOUR_AMAZON_BANNER_SLOT_ID";
    }

    private int getHeight() {
        return (int)(this.isTablet() ? mActivity.getResources().getDimension(R.dimen.tablet_banner_height) : mActivity.getResources().getDimension(R.dimen.banner_height));
    }

    private int getWidth() {
        return (int)(this.isTablet() ? mActivity.getResources().getDimension(R.dimen.tablet_banner_width) : mActivity.getResources().getDimension(R.dimen.banner_width));
    }

    private boolean isTablet() {
        return mActivity.getApplicationContext().getResources().getBoolean(R.bool.is_tablet);
    }

    private void loadBannerAds() {
        DTBAdRequest adRequest = new DTBAdRequest();

        // The Amazon slot size follows the device class: 728x90 on tablets, 320x50 otherwise.
        if(isTablet()) adRequest.setSizes(new DTBAdSize(728, 90, getAmazonBannerId()));
        else adRequest.setSizes(new DTBAdSize(320, 50, getAmazonBannerId()));

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                String errorMessage = "Amazon Request onFailure: " + adError.getMessage();
                // A failed bid still loads MoPub, just without Amazon keywords.
                loadMoPub();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                // Keywords are applied only while MoPub is initialized and the view still exists,
                // so a response that arrives after hiding is dropped.
                if(MoPub.isSdkInitialized()) {
                    if (moPubView != null) {
                        moPubView.setKeywords(dtbAdResponse.getMoPubKeywords());
                        loadMoPub();
                    }
                }
            }
        });
    }

    private void loadMoPub() {
        // For example, after setBannerVisible(true) the first Amazon response loads the ad and
        // clears the flag; the bid started by onBannerLoaded then only sets keywords.
        if(firstRequest) {
            firstRequest = false;
            if (moPubView != null) {
                moPubView.loadAd();
                //Refresh MoPub banner visualization
                layout.removeView(moPubView);
                // Re-adding the view also reapplies the banner dimensions through addView.
                addView(moPubView);
            }
        }
    }

    @Override
    public void hideBanner() {}

    @Override
    public void init() {}

    @Override
    public void initializeAdsView(final BannerListener bannerListener) {
        mBannerListener = bannerListener;

        //Make sure all the UI actions are executed from the main UI thread
        mActivity.runOnUiThread(() -> createBannerView(this));
    }

    @Override
    public void onBannerClicked(MoPubView view) {}

    @Override
    public void onBannerCollapsed(MoPubView view) {}

    @Override
    public void onBannerExpanded(MoPubView view) {}

    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
        String message = "onBannerFailed: " + errorCode.toString();
        view.setKeywords("");
        ++this.consecutiveErrors;
        // For example, the first and second consecutive failures each start a new Amazon bid; the
        // third brings the count to 3, and no request follows until a load resets it.
        if (this.consecutiveErrors < 3) {
            this.loadBannerAds();
        }
    }

    @Override
    public void onBannerLoaded(MoPubView view) {
        // Keywords from the bid just used are cleared, then a fresh Amazon bid is fetched and its
        // keywords are set on the view.
        view.setKeywords("");
        this.loadBannerAds();
        this.consecutiveErrors = 0;
    }

    public void onDestroy() {
        if (this.moPubView != null) {
            this.moPubView.destroy();
        }

        this.destroyAllBanners();
    }

    @Override
    public void setBannerVisible(boolean visible) {
        if(visible) {
            // Resetting the flag lets the next Amazon response trigger a MoPub load.
            firstRequest = true;
            mActivity.runOnUiThread(() -> showBannerView());
        } else {
            mActivity.runOnUiThread(() -> hideBannerView());
        }
    }

    @Override
    public void showBanner(BannerListener bannerListener) {}

}
