/*
 * Keeps one process-wide email collection controller bound to the application context. It is
 * created through the companion and initialized with an analytics provider. It then persists the
 * submitted and do-not-show flags, decides whether each popup kind may appear, and shows the
 * matching dialog fragment. Listener adds, removes and event delivery are all posted to the main
 * looper, so they run there in the order they were posted.
 */
package io.torverel.email.collection

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.torverel.email.collection.analytics.AnalyticsProvider
import io.torverel.email.collection.analytics.AnalyticsWrapper
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType
import io.torverel.email.collection.ui.EmailCollectionDialogFragment
import io.torverel.email.collection.util.DialogFragmentUtils
import io.torverel.email.collection.util.Prefs
import java.util.Collections

class MM_EmailCollection(private val context: Context) {

    interface EventsListener {
        fun onClosed()
        fun onEmailSubmitted(email: String, optedInToPersonalization: Boolean, viaDiscountOffer: Boolean = false)
    }

    /**
     * The event runs against each listener on the main thread, not the caller's. A listener whose
     * registration was posted before this emit is still reached, because both tasks share one
     * queue.
     */
    @Synchronized
    internal fun emitEvent(event: MM_EmailCollection.EventsListener.() -> Unit) {
        mainThread.post {
            listeners.forEach(event)
        }
    }

    private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val listeners: MutableList<EventsListener> = Collections.synchronizedList(mutableListOf())

    /**
     * -1 stands for no session shown yet. The check below requires sessionNumber > 0, so this
     * value never matches a real session.
     */
    private var inAppPopupLastDisplayedSession = -1L

    /**
     * initialize must run before this is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var analyticsWrapper: AnalyticsWrapper

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MM_EmailCollection? = null

        @JvmStatic
        @Synchronized
        fun instantiate(context: Context) {
            // The application context keeps the singleton from holding an activity. Calling
            // instantiate again replaces the instance, which drops its listeners and its last
            // displayed session.
            instance = MM_EmailCollection(context.applicationContext)
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_EmailCollection {
            if (instance == null) {
                instantiate(context)
            }
            return instance!!
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): MM_EmailCollection {
            if (instance == null) {
                throw RuntimeException("EmailCollection was not instantiated. " +
                        "Instantiate the EmailCollection singleton by calling MM_EmailCollection.instantiate(context: Context) " +
                        "prior to calling this function")
            }
            return instance!!
        }
    }

    fun initialize(analyticsProvider: AnalyticsProvider) {
        analyticsWrapper = AnalyticsWrapper(analyticsProvider)
    }

    fun setEmailSubmitted(isEmailSubmitted: Boolean) {
        Prefs.setEmailSubmitted(context, isEmailSubmitted)
    }

    fun isEmailSubmitted(): Boolean {
        return Prefs.isEmailSubmitted(context)
    }

    fun setDoNotShowAgain(uiType: MM_EmailCollectionUiType, doNotShowAgain: Boolean) {
        Prefs.setDoNotShowAgain(context, uiType, doNotShowAgain)
    }

    fun isDoNotShowAgain(uiType: MM_EmailCollectionUiType): Boolean {
        return Prefs.isDoNotShowAgain(context, uiType)
    }

    fun showInAppPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig, asDialog: Boolean = false) {
        DialogFragmentUtils.showDialog(activity,
            if (asDialog) EmailCollectionDialogFragment.newInstanceInAppPopupDialog(config) else EmailCollectionDialogFragment.newInstanceInAppPopup(config))
    }

    fun showPreDiscountPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig) {
        DialogFragmentUtils.showDialog(activity, EmailCollectionDialogFragment.newInstancePreDiscount(config))
    }

    fun showOnboardingPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig) {
        DialogFragmentUtils.showDialog(activity, EmailCollectionDialogFragment.newInstanceOnboarding(config))
    }

    @Synchronized
    fun registerEventsListener(listener: EventsListener) {
        mainThread.post {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun unregisterEventsListener(listener: EventsListener) {
        mainThread.post {
            listeners.remove(listener)
        }
    }

    /**
     * Example with an interval of 3: session 6 gives 6 % 3 == 0, so the first call returns true
     * and stores 6. A second call for session 6 returns false, and so does session 7. An interval
     * of 0 or less short-circuits before the modulo, which would otherwise throw for zero.
     */
    fun canShowInAppPopupTiedToSessions(inAppPopupEverySessions: Long, sessionNumber: Long, isPremiumUser: Boolean): Boolean {
        val result = !isPremiumUser &&
            // If user has already provided email
            !isEmailSubmitted() &&
            // If user has disabled this popups permanently
            !isDoNotShowAgain(MM_EmailCollectionUiType.IN_APP) &&
            // in case the app is still running and a new session is started
            (inAppPopupLastDisplayedSession != sessionNumber) &&
            // Edge cases if something has gone wrong
            inAppPopupEverySessions > 0 && sessionNumber > 0 &&
            // If sessionNumber is x-th (parameter) session from first launch
            sessionNumber % inAppPopupEverySessions == 0L
        if (result) inAppPopupLastDisplayedSession = sessionNumber
        return result
    }

    /**
     * Unlike the session check, this records nothing, so it keeps returning true until one of the
     * persisted flags changes.
     */
    fun canShowOnboardingPopup(isPremiumUser: Boolean): Boolean {
        return !isPremiumUser &&
                // If user has already provided email
                !isEmailSubmitted() &&
                // If user has disabled this popups permanently
                !isDoNotShowAgain(MM_EmailCollectionUiType.ONBOARDING)
    }

    /**
     * Uses the same rules as the onboarding check, but reads the pre-discount do-not-show flag.
     */
    fun canShowInAppPopupTiedToDiscount(isPremiumUser: Boolean): Boolean {
        return !isPremiumUser &&
                !isEmailSubmitted() &&
                !isDoNotShowAgain(MM_EmailCollectionUiType.PRE_DISCOUNT)
    }
}
