/*
 * Defines the contract for sending named analytics events with optional parameters.
 */
package io.torverel.email.collection.analytics

import android.os.Bundle

interface AnalyticsProvider {
    fun trackEvent(event: String, params: Bundle? = null)
}
