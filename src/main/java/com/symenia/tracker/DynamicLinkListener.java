package com.symenia.tracker;

/**
 * Result of looking for a dynamic link the app was opened with.
 */
public interface DynamicLinkListener {

    /**
     * The app was not opened with a dynamic link.
     */
    void onFailed();

    void onSuccess(String deeplink);
}
