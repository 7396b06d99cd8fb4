/*
 * Hosts web content that talks to the native app through a JavaScript bridge, and opens links
 * either in an external browser or in the app's own browser. Each loadUrl call first applies the
 * settings, the chrome and page clients and the "Android" bridge, then loads the URL. After every
 * finished page load the view sends platform details to the page's MercuryBridge._init function.
 * Native-to-page calls go through callJavascript as javascript: URLs, and bridge callbacks run
 * their work on the UI thread through post. Horizontal swipes inside the view stop parent views
 * from taking over the touch stream.
 */
package co.evrato.fancompanion.ui.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonObject;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every loadUrl call, including the javascript: URLs that callJavascript issues, so
     * the settings, both clients and the bridge are applied again each time. DOM storage and
     * multiple-window support are switched on so that onCreateWindow below is called for links
     * that target a new window.
     */
    private void setupWebView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        // On API 17 and later, page media may start playing without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // For a link the page tries to open in a new window, the hit test extra holds that
                // link's URL; when it is null there is nothing to hand off, so no window is
                // reported.
                String urlToOpenInExternalBrowser = view.getHitTestResult().getExtra();
                if (urlToOpenInExternalBrowser == null) {
                    return false;
                }
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpenInExternalBrowser));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the component and selector cleared and the BROWSABLE category added,
                // Android resolves the VIEW intent to an activity that declares it can open links
                // from a browser.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning false tells the WebView that no new window was created, so the current
                // page stays where it is even after the URL was handed to another app.
                return false;
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Remote inspection of page content is turned on only when the installed app carries the
        // debuggable flag, and only on API 19 and later, where that call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sends platform info again after each finished load, so a page reached by
                // navigation also gets the init call.
                sendPlatformInfo();
            }
        });

        // Page script reaches the bridge methods as window.Android.openUrlExternal(json) and
        // window.Android.openUrlInApp(json).
        addJavascriptInterface(new AdvancedWebViewJsBridge(), "Android");
    }

    @Override
    public void loadUrl(String url) {
        // Setup must come before the load so that the clients and the bridge are already in place
        // when the page begins running.
        setupWebView();
        super.loadUrl(url);
    }

    /**
     * WebView calls these methods on its own background thread, so each one posts its work to the
     * UI thread before it parses input or starts activities.
     */
    class AdvancedWebViewJsBridge {
        @JavascriptInterface
        public void openUrlExternal(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Expects a JSON string shaped like {"payload":{"url":"..."}}. If payload or
                    // url is missing, or payload is not an object, an exception is thrown inside
                    // the posted runnable.
                    JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();
                    String url = jsonObject.get("payload").getAsJsonObject().get("url").getAsString();
                    url = UrlTools.fixUrl(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void openUrlInApp(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();
                    String url = jsonObject.get("payload").getAsJsonObject().get("url").getAsString();
                    url = UrlTools.fixUrl(url);
                    // Opens the URL in the app's own browser, tinted with the primary colour
                    // resource.
                    UrlTools.openUrlInternally(getContext(), url, R.color.colorPrimary);
                }
            });
        }
    }

    private void sendPlatformInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("platformName", "android");
        // Sends a fixed app version string rather than one read from the package.
        jsonObject.addProperty("appVersion", "3.0.11550");
        jsonObject.addProperty("platformVersion", Build.VERSION.RELEASE);
        callJavascript("MercuryBridge._init", jsonObject.toString());
    }

    public void jsReadyToClose() {
        // Produces the call MercuryBridge._bridge("event", {"eventName":"readyToClose"}) in the
        // page.
        callJavascript("MercuryBridge._bridge", "\"event\", {\"eventName\":\"" + "readyToClose" + "\"}");
    }

    private void callJavascript(final String function, final String args) {
        post(new Runnable() {
            @Override
            public void run() {
                // The args text is pasted into the call as it is, so it must already be valid
                // JavaScript. For example, sendPlatformInfo yields
                // javascript:MercuryBridge._init({"platformName":"android",...}).
                String jsString = "javascript:" + function + "(" + args + ")";
                loadUrl(jsString);
            }
        });
    }

    /**
     * Holds the touch-down position in view pixels, so later MOVE events can measure how far the
     * finger has travelled.
     */
    private float touchDownX, touchDownY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float distanceX = event.getX();
                float distanceY = event.getY();
                // Worked example: a touch goes down at (300, 200) and moves to (180, 230). Then
                // diffX is 120 and diffY is -30, so the move passes the 100 px threshold and is
                // mostly horizontal.
                float diffX = touchDownX - distanceX;
                float diffY = touchDownY - distanceY;
                // if the swiping is more horizontal than vertical, and left/right,
                // we prevent the parent from intercepting the event
                if (Math.abs(diffX) > 100.0F && Math.abs(diffX) > Math.abs(diffY)) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        // The event always goes on to the WebView's own handling, whether or not the parent was
        // told to stop intercepting.
        return super.onTouchEvent(event);
    }
}
