/*
 * Implements SystemUtils for an Android activity, turning requests from the shared code into
 * intents, dialogs and calls on the launcher. Most methods post their work with runOnUiThread.
 * wasAppUpdated, assetsInitialized and showAcknowledgements run on the caller's thread, and so
 * does the path of showAgeGate where no gate is shown. For the age gate, AgeGateUtils is checked
 * first and AgeGateFragment is shown only when needed; the listener runs at once when no gate is
 * needed, and otherwise only after a valid answer.
 */
package com.symenia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.SystemUtils;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;
import com.symenia.games.classic.maze.labyrinth.R;
import com.symenia.iap.PurchasesHelper;
import com.torverel.ivorysdk.core.Ivory_Java;

import io.torverel.commons.android.MM_SupportHelper;

public class AndroidSystemUtils implements SystemUtils {

    private static final String SUPPORT_EMAIL = "contact@publisher.example";

    /**
     * Package-private and set only by the constructor.
     */
    FragmentActivity activity;

    public AndroidSystemUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Chooses among three paths. An installed app is launched. A named app that is not installed
     * opens the store page built from market, falling back to url when no store handles it. With
     * no app, url opens in the browser package first and then in any handler, and a final failure
     * is only logged.
     */
    @Override
    public void openUrl(final String url, final String app, final String market) {
        activity.runOnUiThread(() -> {
            if (isPackageInstalled(app, activity.getPackageManager())) {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(app);
                activity.startActivity(launchIntent);
            } else if (app != null) {
                try {
                    // market is the store query after "id=": the package id and its referrer.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + market)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Open the link in Chrome if it is installed
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openIntent.setPackage("com.android.chrome");
                
                try {
                    activity.startActivity(openIntent);
                } catch (ActivityNotFoundException e1) {
                    try {
                        // Clearing the package lets the system pick any activity that can view the
                        // URL.
                        openIntent.setPackage(null);
                        activity.startActivity(openIntent);
                    } catch (ActivityNotFoundException e2) {
                        Log.e("AndroidSystemUtils", "Error opening link " + url, e2);
                    }
                }
            }
        });
    }

    /**
     * When no gate is needed the listener is called directly on the caller's thread; otherwise the
     * fragment is shown on the UI thread, with the listener adapted by method reference to the
     * fragment's callback.
     */
    @Override
    public void showAgeGate(SystemUtils.Listener listener) {
        if (AgeGateUtils.shouldDisplayAgeGate(activity)) {
            activity.runOnUiThread(() ->
                AgeGateFragment.show(activity, listener::onAgeGateDismissed));
        } else {
            listener.onAgeGateDismissed();
        }
    }
    
    /**
     * Reports whether getPackageInfo finds the package; a null manager counts as not installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean wasAppUpdated() {
        return VersionUtils.isAppWasUpdated(activity);
    }

    @Override
    public void refreshAdStatus(boolean enabled) {
        // Only an AndroidLauncher host reacts; any other activity ignores the call.
        if (activity instanceof AndroidLauncher) {
            activity.runOnUiThread(() -> ((AndroidLauncher) activity).refreshAdStatus(enabled));
        }
    }

    @Override
    public void assetsInitialized() {
        if (activity instanceof AndroidLauncher)
            ((AndroidLauncher) activity).assetsInitialized();
    }

    @Override
    public void checkNotificationsPermission(PermissionResultListener listener) {
        activity.runOnUiThread(() -> PermissionsUtils.checkNotificationsPermission(activity, listener));
    }

    @Override
    public void showAcknowledgements() {
        activity.startActivity(new Intent(activity, OssLicensesMenuActivity.class));
    }

    /**
     * Asks for confirmation first. Only the positive button passes the app name, the current
     * purchases, a null field and the user id to MM_SupportHelper.contactSupport; the negative
     * button just closes the dialog.
     */
    @Override
    public void contactSupport() {
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.tap_contact_support)
                    .setPositiveButton(R.string.continue_bt, (dialog, which) -> {
                        MM_SupportHelper.contactSupport(
                                activity,
                                SUPPORT_EMAIL,
                                new MM_SupportHelper.MM_SupportMetadata(
                                        activity.getString(R.string.app_name),
                                        PurchasesHelper.getPurchases(activity),
                                        null,
                                        Ivory_Java.Instance.UserProfile.GetUserId()
                                )
                        );
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }
}
