/*
 * Wraps the Firebase Analytics instance for this context as an ATracker base: construction enables
 * collection, and subclasses forward events and user properties straight to Firebase.
 */
package co.evrato.fancompanion.services.analytics.fa

import android.content.Context
import android.os.Bundle

import co.evrato.fancompanion.services.analytics.ATracker

import com.google.firebase.analytics.FirebaseAnalytics

abstract class FirebaseAnalyticsTracker(context: Context) : ATracker() {

    companion object {

        const val MAX_LENGTH_EVENT = 40

    }

    private val analytics: FirebaseAnalytics

    init {
        analytics = FirebaseAnalytics.getInstance(context)
        // Collection is switched on every time a tracker is built.
        analytics.setAnalyticsCollectionEnabled(true)
    }

    fun logEvent(event: String, params: Bundle? = null) {
        analytics.logEvent(event, params)
    }

    fun setUserProperty(name: String, value: String) {
        analytics.setUserProperty(name, value)
    }
}
