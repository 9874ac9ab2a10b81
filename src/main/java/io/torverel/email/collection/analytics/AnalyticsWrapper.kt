/*
 * Turns email-collection user actions into analytics event names and hands them to the injected
 * provider. Each public method sends exactly one event and never passes a parameter bundle, so the
 * provider's default of null is used every time. Screens call these methods directly. The wrapper
 * keeps no state, so calls may come in any order.
 */
package io.torverel.email.collection.analytics

/**
 * Event names use the prefix ec_ plus onboarding, session for the in-app popup, or subscreen for
 * the pre-discount screen.
 */
class AnalyticsWrapper(
    private val analyticsProvider: AnalyticsProvider,
) {
    // Onboarding
    // ----------------------------------------------------------------------------------------
    fun trackOnboardingDisplayed() {
        analyticsProvider.trackEvent("ec_onboarding_appear")
    }

    fun trackOnboardingTriedToSubmitInvalidEmail() {
        analyticsProvider.trackEvent("ec_onboarding_invalid")
    }

    /**
     * The opt-in choice is folded into the event name rather than sent as a parameter, so each
     * combination shows up as its own event.
     */
    fun trackOnboardingSubmitted(isPersonalizationOptedIn: Boolean) {
        if (isPersonalizationOptedIn) {
            analyticsProvider.trackEvent("ec_onboarding_submit_opt_in")
        } else {
            analyticsProvider.trackEvent("ec_onboarding_submit_opt_out")
        }
    }

    fun trackOnboardingSkipped() {
        analyticsProvider.trackEvent("ec_onboarding_skip")
    }

    // In-App Popup
    // ----------------------------------------------------------------------------------------
    fun trackInAppDisplayed() {
        analyticsProvider.trackEvent("ec_session_appear")
    }

    fun trackInAppSubmitted(isPersonalizationOptedIn: Boolean) {
        if (isPersonalizationOptedIn) {
            analyticsProvider.trackEvent("ec_session_submit_opt_in")
        } else {
            analyticsProvider.trackEvent("ec_session_submit_opt_out")
        }
    }

    /**
     * Only the in-app and pre-discount screens have a do-not-show-again event; onboarding has a
     * skip event but no such option.
     */
    fun trackInAppDoNotShowAgainClicked() {
        analyticsProvider.trackEvent("ec_session_dontshowagain")
    }

    fun trackInAppSkipped() {
        analyticsProvider.trackEvent("ec_session_skip")
    }

    // Pre-Discount Screen
    // ----------------------------------------------------------------------------------------
    fun trackPreDiscountDisplayed() {
        analyticsProvider.trackEvent("ec_subscreen_appear")
    }

    /**
     * Two flags give four event names. For example, inDiscountTier false and
     * isPersonalizationOptedIn true sends ec_subscreen_submit_in_standard_opt_in.
     */
    fun trackPreDiscountSubmitted(
        inDiscountTier: Boolean,
        isPersonalizationOptedIn: Boolean,
    ) {
        if (inDiscountTier) {
            if (isPersonalizationOptedIn) {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_discount_opt_in")
            } else {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_discount_opt_out")
            }
        } else {
            if (isPersonalizationOptedIn) {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_standard_opt_in")
            } else {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_standard_opt_out")
            }
        }
    }

    fun trackPreDiscountDoNotShowAgainClicked() {
        analyticsProvider.trackEvent("ec_subscreen_dontshowagain")
    }

    fun trackPreDiscountSkipped() {
        analyticsProvider.trackEvent("ec_subscreen_skip")
    }
}
