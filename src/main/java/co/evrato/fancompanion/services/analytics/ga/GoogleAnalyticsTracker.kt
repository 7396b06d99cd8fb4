/*
 * Sends Google Analytics event hits through one Tracker created for a tracker ID. The ID can come
 * with the constructor or later through configureTracker; until then trackEvent builds hits but
 * drops them.
 */
package co.evrato.fancompanion.services.analytics.ga

import android.content.Context
import android.text.TextUtils

import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.mercury.MLog

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

open class GoogleAnalyticsTracker(
        context: Context, 
        trackerId: String?) : ATracker() {

    companion object {
        private val debugLogging = false
        private val logTag = GoogleAnalyticsTracker::class.java.simpleName
    }

    private val googleAnalytics: GoogleAnalytics = GoogleAnalytics.getInstance(context)
    private lateinit var mTracker: Tracker

    init {
        // Queued hits are dispatched every 2 seconds.
        googleAnalytics.setLocalDispatchPeriod(2)
        googleAnalytics.setAppOptOut(false)

        if (trackerId != null) {
            configureTracker(trackerId)
        }
    }

    fun configureTracker(trackerId: String) {
        mTracker = googleAnalytics.newTracker(trackerId)
        // A session ends after 300 seconds of inactivity.
        mTracker.setSessionTimeout(300)
        mTracker.enableAutoActivityTracking(true)
        // Sends an initial screen view when the tracker is set up.
        mTracker.send(HitBuilders.ScreenViewBuilder().setCustomDimension(1, null).build())
    }

    @JvmOverloads
    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null) {
        if (debugLogging) {
            MLog.d(logTag, "category: $category, action: $action, label: $label, value: $value")
        }
        val builder = HitBuilders.EventBuilder()
        builder.setCategory(category).setAction(action)
        // Null and empty labels are both left off the hit.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label)
        }
        // Only positive values are sent; 0 or -5 leave the hit without a value.
        if (value != null && value > 0) {
            builder.setValue(value)
        }
        // Events are dropped until a tracker has been configured
        if (this::mTracker.isInitialized) {
            mTracker.send(builder.build())
        }
    }
}
