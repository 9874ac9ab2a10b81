/*
 * Custom layout that inflates its own banner slot once XML inflation finishes. It then asks
 * IvoryWrapper for the SDK's banner view and moves that view into the slot. setup either requests
 * the banner again or hides the whole view with GONE.
 */
package com.symenia.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symenia.games.classic.maze.labyrinth.R;

public class BannerAdView extends FrameLayout {
    private FrameLayout bannerContainer;

    public BannerAdView(@NonNull Context context) {
        super(context);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs here and not in the constructors, so banner_layout is inflated only for views
        // built from XML. A view built in code must call init itself before setup, or
        // bannerContainer stays null.
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this, true);
        bannerContainer = findViewById(R.id.bannerContainer);

        loadBanner();
    }

    public void setup(boolean isVisible) {
        if(isVisible) {
            loadBanner();
        } else {
            setVisibility(GONE);
        }
    }

    private void loadBanner() {
        IvoryWrapper.onBannerLoaded(this::setupBanner);
    }

    private void setupBanner(View bannerView) {
        if(bannerView != null) {
            // A View can have only one parent, so the banner is detached from any earlier
            // container before it is added here; the slot is also emptied so only one banner is
            // ever inside it.
            if (bannerView.getParent() instanceof ViewGroup) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerView);
            IvoryWrapper.showBanner();
        }
    }
}
