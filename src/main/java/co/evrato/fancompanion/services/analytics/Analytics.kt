/*
 * Fans one AnalyticsTracking record out to up to four analytics back ends: Google Analytics,
 * Firebase, a CPT tracker and Adobe. One shared instance is built from the application context. It
 * reads resource flags to decide which trackers to create, and switches off the SDKs of the
 * disabled ones. track() then passes the record to each created tracker, and that tracker's
 * private method picks the fields its back end uses.
 */
package co.evrato.fancompanion.services.analytics

import android.content.Context
import android.os.Bundle
import co.evrato.fancompanion.R
import co.evrato.fancompanion.services.analytics.adobe.AdobeAnalyticsTracker
import co.evrato.fancompanion.services.analytics.adobe.AdobeTracker
import co.evrato.fancompanion.services.analytics.cpt.CPTTracker
import co.evrato.fancompanion.services.analytics.fa.FATracker
import co.evrato.fancompanion.services.analytics.fa.FirebaseAnalyticsTracker
import co.evrato.fancompanion.services.analytics.ga.GATracker
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.TextTools
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.LinkedHashMap
import java.util.UUID

@Suppress("UNUSED")
class Analytics(context: Context) {

    /**
     * Each tracker stays null when its resource flag is off, and track() skips the null ones.
     */
    private var gaTracker: GATracker? = null
    private var firebaseTracker: FATracker? = null
    private var cptTracker: CPTTracker? = null
    private var adobeTracker: AdobeTracker? = null

    private var deviceId: String? = null

    enum class Action {
        CLICK,
        AD_CLICK_REGISTER,
        AD_CLICK_NOT_OPEN,
        AD_CLICK_THANKS,
    }

    init {
        initTrackers(context)
        deviceId = getDeviceId()
    }

    companion object {

        @Volatile
        private var instance: Analytics? = null

        @JvmStatic
        fun getInstance(context: Context): Analytics? {
            if (instance == null) {
                synchronized(Analytics::class.java) {
                    if (instance == null) {
                        instance = Analytics(context.applicationContext)
                    }
                }
            }
            return instance
        }
    }

    fun getGATracker(): GATracker? {
        return gaTracker
    }

    /**
     * CPT and Adobe may send nothing when the record lacks the fields they need.
     */
    fun track(at: AnalyticsTracking) {
        if (gaTracker != null) {
            this.trackGoogle(at)
        }
        if (firebaseTracker != null) {
            this.trackFirebase(at)
        }
        if (cptTracker != null) {
            this.trackCpt(at)
        }
        if (adobeTracker != null) {
            this.trackAdobe(at)
        }
    }

    private fun trackAdobe(at: AnalyticsTracking) {
        // LinkedHashMap keeps keys in the order set below. Null fields are left out, while the
        // brand platform id is always present.
        val contextData = LinkedHashMap<String, String>()

        at.omniture_screenname?.let {
            contextData[AdobeTracker.Keys.SCREEN_NAME] = it
        }
        contextData[AdobeTracker.Keys.BRAND_PLATFORM_ID] = "FC"
        deviceId?.let {
            contextData[AdobeTracker.Keys.DEVICE_ID] = it
        }

        at.omniture_page_type?.let {
            contextData[AdobeTracker.Keys.PAGE_TYPE] = it
        }

        at.omniture_content_selected?.let {
            contextData[AdobeTracker.Keys.CONTENT_SELECTED] = it
        }

        at.omniture_content_viewed?.let {
            contextData[AdobeTracker.Keys.CONTENT_VIEWED] = it
        }

        at.omniture_user_action?.let {
            contextData[AdobeTracker.Keys.USER_ACTION] = it
        }

        // Nothing is sent when omniture_param is null; otherwise it names the state or action.
        // omniture_method_state picks trackState when true and trackAction when false.
        at.omniture_param?.let {
            if (at.omniture_method_state) {
                adobeTracker?.trackState(it, contextData)
            } else {
                adobeTracker?.trackAction(it, contextData)
            }
        }
    }

    private fun trackCpt(at: AnalyticsTracking) {
        val screenType = at.screen_type
        // Sends only when both screen_type and event are non-empty; the screen and element fields
        // may pass through as null.
        if (!screenType.isNullOrEmpty() && !at.event.isNullOrEmpty()) {
            cptTracker?.trackEvent(
                screenType,
                at.event!!,
                at.screen_name,
                at.element_type,
                at.element_name,
                at.element_destination
            )
        }
    }

    private fun trackFirebase(at: AnalyticsTracking) {
        val params = Bundle()
        // The event name is category and action joined with an underscore, so "Quiz" and "Answer"
        // give "Quiz_Answer". It is then passed through cutByLength with MAX_LENGTH_EVENT and through the space
        // replacement below.
        val name = TextTools.cutByLength(at.category + "_" + at.action, FirebaseAnalyticsTracker.MAX_LENGTH_EVENT)
        val paramName = TextTools.replaceAllSpacesToUnderscore(name)

        at.label?.let { params.putString("label", it) }
        at.value?.let { params.putLong("value", it.toLong()) }

        firebaseTracker?.logEvent(paramName, params)
    }

    private fun trackGoogle(at: AnalyticsTracking) {
        gaTracker?.trackEvent(at.category, at.action, at.label, at.value)
    }

    private fun initTrackers(context: Context) {
        // When a flag is off, Google and Firebase collection are switched off and Adobe is set to
        // opt-out. CPT has no such step and is simply not created.
        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_google_func)) {
            gaTracker = GATracker(context, null)
        } else {
            // If Google Analytics is disabled then completely disable it via SDK
            val ga = GoogleAnalytics.getInstance(context)
            ga.setAppOptOut(true)
        }
        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_firebase_func)) {
            firebaseTracker = FATracker(context)
        } else {
            // If Firebase Analytics is disabled then completely disable it via SDK
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
        }
        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_cpt_func)) {
            cptTracker = CPTTracker(context)
        }
        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_omniture_func)) {
            adobeTracker = AdobeTracker(context)
        } else {
            AdobeAnalyticsTracker.setContext(context)
            AdobeAnalyticsTracker.setPrivacyStatus()
        }
    }

    fun getDeviceId(): String? {
        var uuid = PrefsTools.readString("device_uuid")
        // An empty stored value means no id yet. A random UUID is created and written back under
        // the same key, so later calls reuse it.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            PrefsTools.writeString("device_uuid", uuid)
        }
        return uuid
    }
}
