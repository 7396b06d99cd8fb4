/*
 * Sends one prepared event payload by giving the JSON and its callback to a new SendRunnable,
 * which runs on a new thread, so send returns at once.
 */
package co.evrato.fancompanion.services.analytics.cpt

import co.evrato.mercury.MLog
import org.json.JSONObject
import uk.co.evrato.enmasse.util.ResultCallback

object CPTAnalytics {
    val TAG = "CPTAnalytics"
    internal val DEBUG = false

    internal fun send(params: JSONObject, resultCallback: ResultCallback) {
        if (DEBUG) MLog.d(TAG, "send prepare params: $params")
        val sendRunnable = SendRunnable(params, resultCallback)
        Thread(sendRunnable).start()
    }
}
