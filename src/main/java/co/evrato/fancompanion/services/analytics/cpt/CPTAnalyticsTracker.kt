/*
 * Builds and sends one CPT event. trackEvent first fetches the advertising ID asynchronously.
 * sendEvent then adds the Firebase instance ID. prepareParams puts the screen, device, platform
 * and optional element into a CPT model and turns it into a JSONObject through Gson, and
 * CPTAnalytics posts it on a background thread. Fixed platform, device, version and user-state
 * values come from the companion object, and every send shares one result callback.
 */
package co.evrato.fancompanion.services.analytics.cpt

import android.content.Context
import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.fancompanion.services.analytics.cpt.model.CPT
import co.evrato.fancompanion.util.AdHelper
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import uk.co.evrato.enmasse.util.ResultCallback

abstract class CPTAnalyticsTracker(private val mContext: Context) : ATracker() {

    /**
     * Both handlers are empty, so a send's success or failure has no further effect here.
     */
    private val sendResultCallback = object : ResultCallback {
        override fun onSuccess(result: Any?) {
        }

        override fun onFailure(errorMessage: String?) {
        }
    }

    fun trackEvent(screenType: String,
                   event: String,
                   screenName: String? = null,
                   elementType: String? = null,
                   elementName: String? = null,
                   elementDestination: String? = null) {
        // Nothing is sent until the advertising ID arrives. The event is built and sent from
        // inside the listener, on whichever thread AdHelper calls it.
        AdHelper.getGAID(mContext, object : AdHelper.GAIDListener {
            override fun onResultGAID(advertId: String) {
                // The order changes here: sendEvent takes the element name before the element
                // type.
                sendEvent(screenType, event, screenName, advertId,
                        elementName, elementType, elementDestination)
            }
        })
    }

    private fun sendEvent(screenType: String,
                          event: String,
                          screenName: String?,
                          gaid: String,
                          elementName: String?,
                          elementType: String?,
                          elementDestination: String?) {
        if (DEBUG) MLog.d(TAG, "screenType: $screenType, event: $event, screenName: $screenName," +
                " gaid: $gaid, elementName: $elementName, elementType: $elementType, elementDestination: $elementDestination")
        // The instance ID is read at send time, after the advertising ID is known, not when
        // trackEvent was called.
        val params = prepareParams(screenType, event, FirebaseInstanceId.getInstance().id,
                screenName, gaid, elementName, elementType, elementDestination)
        CPTAnalytics.send(params, sendResultCallback)
    }

    fun prepareParams(screenType: String,
                      event: String,
                      firebaseInstanceId: String,
                      screenName: String?,
                      gaid: String,
                      elementName: String?,
                      elementType: String?,
                      elementDestination: String?): JSONObject {
        val cptScreen = CPT.CPTScreen(screenName, screenType)
        val cptDevice = CPT.CPTDevice(gaid, DEVICE_OS)
        val cptPlatform = CPT.CPTPlatform(PLATFORM_NAME, PLATFORM_VERSION, PLATFORM_ENV)
        // An element object is attached only if type, name or destination is non-null. A screen
        // load with all three null carries no element.
        val element = if (elementType != null || elementName != null || elementDestination != null)
            CPT.CPTElement(elementName, elementType, elementDestination) else null
        val cpt = CPT(VERSION, event, firebaseInstanceId, USER_STATE, cptScreen, cptDevice, cptPlatform, element)
        // The model becomes a Gson JSON string and is parsed back into the org.json object that
        // CPTAnalytics.send takes.
        return JSONObject(GsonTools.getGson().toJson(cpt))
    }

    companion object {
        private val DEBUG = false
        private val TAG = CPTAnalyticsTracker::class.java.simpleName
        /**
         * Public, unlike the other constants, and passed as the first CPT argument in every
         * payload.
         */
        const val VERSION = "0.0.3"
        private const val PLATFORM_NAME = "app-android"
        private const val PLATFORM_VERSION = "9.0.5"
        private const val PLATFORM_ENV = "release"
        private const val DEVICE_OS = "Android"
        private const val USER_STATE = "doi"
    }
}
