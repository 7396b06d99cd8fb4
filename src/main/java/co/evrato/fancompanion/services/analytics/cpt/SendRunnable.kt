/*
 * Posts one event payload to the analytics endpoint off the calling thread and reports the outcome
 * through the given ResultCallback.
 */
package co.evrato.fancompanion.services.analytics.cpt

import co.evrato.fancompanion.BuildConfig
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.HttpTools
import org.json.JSONObject
import uk.co.evrato.enmasse.util.ResultCallback

internal class SendRunnable(private val params: JSONObject, private val callback: ResultCallback) : Runnable {

    override fun run() {
        try {
            val pair = HttpTools.httpPostExtra("https://" + BuildConfig.CPT_HOST + "/0.0.3/event", params.toString())
            val status = pair.first
            val response = pair.second
            if (CPTAnalytics.DEBUG) MLog.d(CPTAnalytics.TAG, "send result: $status $response")
            // Any status below 400 counts as success, so a redirect status succeeds too; neither
            // branch passes the response body on.
            if (status < 400)
                callback.onSuccess(null)
            else
                callback.onFailure(null)
        } catch (e: Exception) {
            e.printStackTrace()
            // A thrown exception reaches the callback as its message, which may be null.
            callback.onFailure(e.message)
        }
    }
}
