/*
 * Fetches the device's Google advertising id, keeps it in mAdvertId and hands it to a listener.
 * The first call starts a coroutine on AppScope that does the lookup on the IO dispatcher. Later
 * calls, once the id is non-empty, answer at once on the caller's thread. If the lookup throws,
 * the exception handler reports the current mAdvertId to the most recently stored listener. On a
 * first failure that value is still empty.
 */
package co.evrato.fancompanion.util

import android.content.Context
import android.text.TextUtils
import co.evrato.fancompanion.coroutine.AppScope
import co.evrato.mercury.MLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdHelper {
    val TAG = "AdHelper"
    val DEBUG = false
    /**
     * Empty until a lookup succeeds; once it is non-empty, getGAID returns it without starting a
     * new lookup.
     */
    var mAdvertId = ""
    /**
     * Overwritten on every getGAID call, so the exception handler answers whichever caller came
     * last.
     */
    var mListener: GAIDListener? = null

    val handler = CoroutineExceptionHandler { _, exception ->
        if (DEBUG) MLog.d(TAG, "getGAID CoroutineExceptionHandler: $exception")
        mListener?.onResultGAID(mAdvertId)
    }

    fun getGAID(context: Context, listener: GAIDListener?) {
        mListener = listener
        if (!TextUtils.isEmpty(mAdvertId)) {
            listener?.onResultGAID(mAdvertId)
            return
        }
        AppScope.launch(handler) {
            withContext(Dispatchers.IO) {
                // The advertising id lookup is a blocking call, which is why this block runs on
                // Dispatchers.IO.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                if (adInfo != null) {
                    mAdvertId = adInfo.id
                }
                if (DEBUG) MLog.d(TAG, "Advertising Id: $mAdvertId")
                listener?.onResultGAID(mAdvertId)
            }
        }
    }

    interface GAIDListener {
        fun onResultGAID(advertId: String)

        companion object {
            // Builds a listener that forwards the advertising id to the given lambda
            operator fun invoke(op: (String) -> Unit): GAIDListener = object : GAIDListener {
                override fun onResultGAID(advertId: String) {
                    op(advertId)
                }
            }
        }
    }
}
