/*
 * Wraps the Adobe Mobile SDK. Creating an instance opts the app in and sends actions and states,
 * while the static companion methods manage lifecycle collection and let callers opt out without
 * creating a tracker.
 */
package co.evrato.fancompanion.services.analytics.adobe

import android.app.Activity
import android.content.Context
import co.evrato.fancompanion.BuildConfig
import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.mercury.MLog
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.adobe.mobile.MobilePrivacyStatus

open class AdobeAnalyticsTracker(context: Context) : ATracker() {

    init {
        // The SDK gets the context before the privacy status is set, the same order Analytics uses
        // when opting out. Debug SDK logging is enabled only for the "debug" and "dev" build
        // types.
        Config.setContext(context)
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN)
        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "dev")
            Config.setDebugLogging(true)
    }

    /**
     * Registers an action event w/ Adobe.
     *
     * @param action      The string representing the user action.
     * @param contextData The map of key value pairs, or variables that will be sent with this action.
     */
    fun trackAction(action: String, contextData: Map<String, Any>? = null) {
        if (debugLogging)
            MLog.d(tag, "action: $action, contextData: $contextData")
        Analytics.trackAction(action, contextData)
    }

    /**
     * Registers a state event w/ Adobe.
     *
     * @param state       The string representing the state.
     * @param contextData The map of key value pairs, or variables that will be sent with this state.
     */
    fun trackState(state: String, contextData: Map<String, Any>? = null) {
        if (debugLogging)
            MLog.d(tag, "state: $state, contextData: $contextData")
        // Analytics.trackAdobe picks this over trackAction when omniture_method_state is true.
        Analytics.trackState(state, contextData)
    }

    companion object {
        private val debugLogging = false
        private val tag = AdobeAnalyticsTracker::class.java.simpleName

        /**
         * Adobe Omniture SDK
         *
         * @param activity
         */
        @JvmStatic
        fun collectLifecycleData(activity: Activity) {
            // Pairs with pauseCollectingLifecycleData; the activity passed here goes straight to
            // the SDK's lifecycle collection.
            Config.collectLifecycleData(activity)
        }

        /**
         * Adobe Omniture SDK
         */
        @JvmStatic
        fun pauseCollectingLifecycleData() {
            Config.pauseCollectingLifecycleData()
        }

        /**
         * Sets the context of the application.
         *
         * @param context The application/activity context.
         */
        @JvmStatic
        fun setContext(context: Context) {
            Config.setContext(context)
        }

        @JvmStatic
        fun setPrivacyStatus() {
            // The opposite of the opt-in done in the constructor. Analytics calls this after
            // setContext when Omniture tracking is turned off, so no AdobeTracker exists then.
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT)
        }
    }
}
