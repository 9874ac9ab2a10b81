/*
 * Hosts the game in an activity. It lays out the window around the system bars, sets up crash
 * logs, the ad SDK and the updated-install flag, then adds a GameFragment whose game handles back
 * presses, activity results, the dismiss-ads button and deep links. Deep links on the launch
 * intent wait until assetsInitialized is called and are then processed again. Links that arrive
 * later through onNewIntent are handled at once. refreshAdStatus shows or hides the banner above
 * the game.
 */
package com.symenia.games.classic.maze.labyrinth;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.symenia.ad.BannerAdView;
import com.symenia.ad.IvoryWrapper;
import com.symenia.android.PermissionsUtils;
import com.symenia.android.VersionUtils;

import io.torverel.commons.android.logs.MM_LogsHelper;

public class AndroidLauncher extends AppCompatActivity implements AndroidFragmentApplication.Callbacks {

    private static final String TAG = "AndroidLauncher";
    private GameFragment fragment;
    /**
     * Stays false until assetsInitialized runs; while it is false, processDeepLinks only hands the
     * intent to IvoryWrapper and leaves its data for later.
     */
    private boolean assetsInitialized = false;

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IvoryWrapper.initialize(this);

        // false gives light status bar icons, suited to a dark bar.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
        // The side and bottom system-bar sizes become padding on the root view while its top
        // padding is kept; returning CONSUMED stops child views from applying the insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, v.getPaddingTop(), systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        setupCrashLogs();

        // An install that was updated since it was first installed lets the title screen show
        // What's New.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VersionUtils.setAppWasUpdated(this, info.lastUpdateTime > info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        setupDismissButton();

        final View container = findViewById(R.id.container);
        container.setKeepScreenOn(true);

        // The fragment builds MazeGame in onCreateView, so fragment.game is set only once the
        // fragment's view has been created.
        fragment = new GameFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        // This runs before assets exist, so for the launch intent only the Ivory handling happens
        // here; assetsInitialized repeats this call later.
        processDeepLinks(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        processDeepLinks(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void processDeepLinks(@Nullable final Intent intent) {
        IvoryWrapper.handleIntent(intent);

        if (!assetsInitialized) {
            return;
        }

        final String dataString = intent != null ? intent.getDataString() : null;
        if (!TextUtils.isEmpty(dataString)) {
            try {
                // Matching is by prefix, so anything after subscribe or categories, such as a path
                // or a query, still selects that screen.
                if (dataString.startsWith("mazesmore://" + "subscribe")) {
                    fragment.game.openUpgradeScreen();
                } else if (dataString.startsWith("mazesmore://" + "categories")) {
                    fragment.game.openCategoriesScreen();
                } else {
                    // Unknown links keep their data on the intent
                    return;
                }
            } catch (Exception e) {
            }
            // Known links are cleared even if opening the screen threw, so later reads of this
            // intent, including through getIntent(), do not open the screen again.
            intent.setData(null);
        }
    }

    private void setupCrashLogs() {
        MM_LogsHelper.setupCrashLogs(this, true);
        MM_LogsHelper.addLogMessage(this, TAG, "Starting new session");
        MM_LogsHelper.saveLogs(this);
    }

    private void setupDismissButton() {
        ImageButton dismissButton = findViewById(R.id.dismissAdsButton);
        dismissButton.setOnClickListener(v -> fragment.game.onXButtonPressed());
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Called once the game's assets are loaded. The flag turns repeat calls into no-ops. The
     * launch intent is then processed through getIntent(), which onNewIntent leaves unchanged
     * because it never calls setIntent.
     */
    public void assetsInitialized() {
        if (assetsInitialized) {
            return;
        }
        assetsInitialized = true;
        processDeepLinks(getIntent());
    }

    /**
     * bringToFront keeps the banner drawn above the game container; setup receives the same flag
     * that picks VISIBLE or GONE.
     */
    public void refreshAdStatus(final boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;

        BannerAdView adView = findViewById(R.id.banner_ad_view);
        adView.setup(enabled);
        adView.setVisibility(visibility);
        adView.bringToFront();
    }
}
