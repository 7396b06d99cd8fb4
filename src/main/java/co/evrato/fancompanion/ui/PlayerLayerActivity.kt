/*
 * Shows a full-screen WebView that loads the URL passed in KEY_URL and lets that page control the
 * activity through a JavaScript bridge. PLWebViewClient sends links to other hosts to an external
 * app through openOffSite, while links on the starting host stay in the WebView. JsNativeBridge
 * events can close the activity, open a URL externally, or finish with RESULT_DEEP_LINK_CODE and
 * the URL under KEY_URL so the caller can handle it. Pop-up windows the page requests are opened
 * as ACTION_VIEW intents instead of new WebViews.
 */
package co.evrato.fancompanion.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import co.evrato.fancompanion.R
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.UrlTools
import com.google.gson.JsonObject

class PlayerLayerActivity : Activity() {

    override fun onBackPressed() {
        super.onBackPressed()

        // The orientation is forced back to portrait after a back press, and only on API 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_player_layer)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val webView = findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // With multiple windows supported, target=_blank links and window.open reach
            // PLChromeClient.onCreateWindow instead of loading in place.
            settings.setSupportMultipleWindows(true)
            // Lets the page start media playback without a user tap.
            settings.mediaPlaybackRequiresUserGesture = false
            webChromeClient = PLChromeClient()
            webViewClient = PLWebViewClient()
            // Exposes JsNativeBridge to page scripts as window.jsNativeBridge. Its
            // @JavascriptInterface method runs on a WebView background thread, which is why close,
            // openInBrowser and finishWithResult each post to the UI thread.
            addJavascriptInterface(JsNativeBridge(), "jsNativeBridge")
            setBackgroundColor(Color.parseColor("#000000"))
        }

        // With no URL extra nothing is loaded, and the screen stays black.
        intent.getStringExtra(KEY_URL)?.also { url ->
            webView.loadUrl(url)
        }
    }

    private fun close() = runOnUiThread{ finish() }

    private fun openInBrowser(url: String) = runOnUiThread{
        // If no installed app handles the intent, the exception is only logged and this activity
        // stays open.
        Intent(Intent.ACTION_VIEW, Uri.parse(UrlTools.fixUrl(url))).apply {
            try {
                startActivity(this)
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "No activity for URL", e)
            }
        }
    }

    /**
     * Sends the URL back to the launching activity under KEY_URL with RESULT_DEEP_LINK_CODE and
     * then closes. The caller receives it only if it started this activity for a result.
     */
    private fun finishWithResult(url: String) = runOnUiThread{
        Intent().apply {
            putExtra(KEY_URL, url)
            setResult(RESULT_DEEP_LINK_CODE, this)
            finish()
        }
    }

    private inner class PLWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d(TAG, "URL: $url")
            return openOffSite(url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
           // The request-based overload applies the same host check as the string overload.
           return openOffSite(request.url.toString())
        }
    }

    // A page of another site opens in the browser, so the native bridge serves only the player
    // layer's own site.
    private fun openOffSite(url: String): Boolean =
        (Uri.parse(url).host != intent.getStringExtra(KEY_URL)?.let { Uri.parse(it).host }).also { if (it) openInBrowser(url) }

    private inner class PLChromeClient : WebChromeClient() {
        /**
         * Supplies a blank, transparent 10x10 bitmap as the video poster in place of the WebView's
         * default one.
         */
        override fun getDefaultVideoPoster(): Bitmap =
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

        override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
            // The URL comes from the last hit test, which is the link element the user touched.
            // When that result has no extra, nothing is opened.
            val result = view.hitTestResult
            val url = result.extra
            val context = view.context
            if (url != null) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Log.w(TAG, "No activity for URL", e)
                }
            }
            // Returning false tells the WebView that no new window was created, so resultMsg is
            // never sent and the page keeps a single window.
            return false
        }
    }

    companion object {
        const val KEY_URL = "key_url"
        const val REQUEST_CODE = 11
        /**
         * The result code set by finishWithResult when the page sends an onOpenUri event.
         */
        const val RESULT_DEEP_LINK_CODE = 11
        private val TAG = PlayerLayerActivity::class.java.simpleName
    }

    inner class JsNativeBridge {
        @JavascriptInterface
        fun eventToBeCatched(name: String, value: String?) {
            MLog.d(TAG, "onOpenUrl. Name: $name")
            val jsonObject: JsonObject  = try {
                GsonTools.getJsonParser().parse(value ?: return).asJsonObject
            } catch (e: RuntimeException) {
                return
            }
            // A missing or non-primitive field becomes null. onOpenUri and onOpenUrl events
            // without a string value do nothing.
            val eventName = jsonObject["name"]?.takeIf { it.isJsonPrimitive }?.asString
            val valueUrl = jsonObject["value"]?.takeIf { it.isJsonPrimitive }?.asString
            if (eventName != null) {
                // Unknown event names are ignored.
                when (eventName) {
                        "onClose" -> close()
                        "onOpenUri" -> valueUrl?.let { finishWithResult(it) }
                        "onOpenUrl" -> valueUrl?.let { openInBrowser(it) }
                }
            }
        }
    }
}
