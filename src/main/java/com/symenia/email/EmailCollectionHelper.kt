/*
 * Shows email-collection pop-ups from the given activity and stores any submitted address on the
 * SDK user profile. Call initialize first, because both popup methods use the MM_EmailCollection
 * singleton that it creates. Each popup method runs a remote flag, the activity's state and the
 * library's own eligibility check. If any of them fails, it tells the caller "dismissed" at once.
 * Otherwise it registers an events listener that stores submitted emails, removes itself on close
 * and then notifies the caller, and only then shows the popup.
 */
package com.symenia.email

import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import com.symenia.games.classic.maze.labyrinth.R
import com.symenia.tracker.IvoryTrackerManager
import com.torverel.ivorysdk.core.Ivory_Java
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.MM_EmailCollection.EventsListener
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionConfig.EmailCollectionContent
import io.torverel.email.collection.model.MM_EmailCollectionConfig.EmailCollectionStyle

class EmailCollectionHelper(private val activity: FragmentActivity, private val analyticsTrackerManager: IvoryTrackerManager) :
    EmailCollectionInterface {

    /**
     * Both popups share these colours, images, terms link and privacy link; only the keyboard-open
     * flag changes between calls.
     */
    private fun getEmailCollectionConfig(startWithKeyboardOpened: Boolean): MM_EmailCollectionConfig {
        val contentStyle = EmailCollectionStyle(
            backgroundColor = Color.parseColor("#0A0F41"),
            primaryTextColor = Color.WHITE,
            preDiscountTopArchBackgroundRes = R.drawable.email_collection_arch,
            mainImageDrawableRes = R.drawable.email_collection_main_image,
            submitButtonEnabledColor = Color.parseColor("#81A6F8"),
            submitButtonEnabledBackgroundRes = R.drawable.email_collection_submit_button_active,
            submitButtonEnabledTextColor = Color.WHITE,
            secondaryTextColor = Color.parseColor("#545454"),
            startWithKeyboardOpened = startWithKeyboardOpened
        )

        // The privacy policy URL is read from the consent helper each time a config is built, not
        // cached.
        val content = EmailCollectionContent(
            termsOfServiceUrl = "https://torverel.io/terms-of-service",
            privacyPolicy = Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(),
            false
        )

        return MM_EmailCollectionConfig(contentStyle, content)
    }

    /**
     * Email send consent is set to true whatever the personalization choice; only the
     * personalization opt-in is stored as given.
     */
    private fun uploadCollectedEmail(email: String, optedInToPersonalization: Boolean) {
        val iSdk = Ivory_Java.Instance;
        iSdk.UserProfile.SetUserEmail(email);
        iSdk.UserProfile.SetUserEmailConsent(optedInToPersonalization);
        iSdk.UserProfile.SetUserEmailSendConsent(true);
        // The refresh runs after all three profile setters so that it carries the new email and
        // consent values.
        iSdk.SURUS.RefreshUserInformation();
    }

    /**
     * instantiate must come before getInstance, which every other method here calls.
     */
    fun initialize() {
        MM_EmailCollection.instantiate(activity)
        MM_EmailCollection.getInstance().initialize(analyticsTrackerManager)
    }

    /**
     * Shows the in-app email collection pop-up when the launch count and the internal conditions allow it.
     * @param listener Called when email collection closes or isn't shown.
     */
    override fun maybeShowInAppPopupTiedToSessions(
        emailCollectionSessionsEnabled: Boolean,
        isAdFree: Boolean,
        emailCollectionAppSessions: Long,
        emailCollectionSessionsKeyboardOpen: Boolean,
        showAsDialog: Boolean,
        listener: EmailCollectionInterface.OnEmailCollectionDismissedListener
    ) {
        // Check if it is allowed to show, and doesn't run if the activity is destroyed or finishing
        if (!emailCollectionSessionsEnabled || activity.isDestroyed || activity.isFinishing) {
            // The caller gets the dismissed callback even when nothing was shown, so its flow goes
            // on the same way either way.
            listener.onEmailCollectionDismissed()
            return
        }

        // Obtain necessary variables.
        val appOpens = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)
        // The library decides using the session threshold, the launch count and ad-free status;
        // the launch count is forced non-null with !!.
        val internalPopupIsEnabled = MM_EmailCollection.getInstance().canShowInAppPopupTiedToSessions(emailCollectionAppSessions, appOpens!!, isAdFree)

        // Check with our internal conditions.
        if (!internalPopupIsEnabled) {
            listener.onEmailCollectionDismissed()
            return
        }

        // Email collection will show.
        val emailCollectionEventsListener: EventsListener = object : EventsListener {
            // The listener unregisters itself before notifying the caller, so a later popup's
            // listener is the only one left registered.
            override fun onClosed() {
                // Closed!
                MM_EmailCollection.getInstance().unregisterEventsListener(this);
                listener.onEmailCollectionDismissed()
            }

            // Every submitted email goes to the user profile right away, before the popup closes.
            override fun onEmailSubmitted(email: String, optedInToPersonalization: Boolean, viaDiscountOffer: Boolean) {
                uploadCollectedEmail(email, optedInToPersonalization)
            }
        }
        MM_EmailCollection.getInstance().registerEventsListener(emailCollectionEventsListener);
        // The keyboard starts open according to emailCollectionSessionsKeyboardOpen, and
        // showAsDialog is passed through to pick the presentation.
        MM_EmailCollection.getInstance().showInAppPopup(activity, getEmailCollectionConfig(emailCollectionSessionsKeyboardOpen), showAsDialog)
    }

    /**
     * Unlike the sessions variant, this one checks the activity's state only after the library
     * check, has no dialog option and always opens the keyboard.
     */
    override fun maybeShowOnboardingPopup(
        emailCollectionOnboardingEnabled: Boolean,
        isAdFree: Boolean,
        listener: EmailCollectionInterface.OnEmailCollectionDismissedListener
    ) {
        // Check if it is allowed to show
        if (!emailCollectionOnboardingEnabled) {
            listener.onEmailCollectionDismissed()
            return
        }

        // Check with our internal conditions, and don't run if the activity is destroyed or finishing.
        val internalPopupIsEnabled = MM_EmailCollection.getInstance().canShowOnboardingPopup(isAdFree)
        if (!internalPopupIsEnabled || activity.isDestroyed || activity.isFinishing) {
            listener.onEmailCollectionDismissed()
            return
        }

        // Email collection will show.
        val emailCollectionEventsListener: EventsListener = object : EventsListener {
            override fun onClosed() {
                // Closed!
                MM_EmailCollection.getInstance().unregisterEventsListener(this);
                listener.onEmailCollectionDismissed()
            }

            override fun onEmailSubmitted(email: String, optedInToPersonalization: Boolean, viaDiscountOffer: Boolean) {
                uploadCollectedEmail(email, optedInToPersonalization)
            }
        }
        MM_EmailCollection.getInstance().registerEventsListener(emailCollectionEventsListener);
        // The config always starts with the keyboard open for onboarding.
        MM_EmailCollection.getInstance().showOnboardingPopup(activity, getEmailCollectionConfig(true));
    }

}
