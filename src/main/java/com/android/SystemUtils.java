package com.android;

/**
 * Platform services the game asks for: links, age gate, ads banner state, notification
 * permission, acknowledgements and support.
 */
public interface SystemUtils {

    /**
     * Called once the age gate is closed, or at once when none is needed.
     */
    interface Listener {
        void onAgeGateDismissed();
    }

    /**
     * Called with the notification permission state after the request, or at once when no request
     * is needed.
     */
    interface PermissionResultListener {
        void onResult(boolean granted);
    }

    /**
     * Opens app when it is installed, else its store page (market is a prefix to the package id),
     * else url. With app null, url is opened in a browser.
     */
    void openUrl(String url, String app, String market);

    void showAgeGate(Listener listener);

    boolean wasAppUpdated();

    /**
     * Shows the banner ad when true, hides it when false.
     */
    void refreshAdStatus(boolean enabled);

    /**
     * Tells the platform that the game's assets are loaded, so deep links can be handled.
     */
    void assetsInitialized();

    void checkNotificationsPermission(PermissionResultListener listener);

    void showAcknowledgements();

    void contactSupport();
}
