/*
 * Declares the platform side of email collection: two show-if-allowed calls that take an enable
 * flag, the ad-free state and, for the session popup, a session count and display options, plus a
 * listener that is told when a popup is dismissed.
 */
package com.symenia.email;

public interface EmailCollectionInterface {
    void maybeShowInAppPopupTiedToSessions(final boolean appSessionsEnabled,
                                           final boolean isAdFree,
                                           final long appSessions,
                                           final boolean keyboardOpen,
                                           final boolean showAsDialog,
                                           final OnEmailCollectionDismissedListener onEmailCollectionDismissedListener);

    void maybeShowOnboardingPopup(final boolean onboardingEmailEnabled,
                                  final boolean isAdFree,
                                  final OnEmailCollectionDismissedListener onEmailCollectionDismissedListener);

    interface OnEmailCollectionDismissedListener {
        void onEmailCollectionDismissed();
    }
}
