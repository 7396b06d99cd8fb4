/*
 * Fragment that shows a web page with the same JavaScript bridge as the custom view, plus a
 * countdown that shows a close button once it reaches zero. Its arguments carry the URL and two
 * flags, live and normal. In normal mode there is no close UI at all, and live mode skips both the
 * countdown after page load and the page's showCloseUI requests. After each finished page load,
 * the page client sends platform info to the page and restarts the countdown. The page can change
 * the countdown length through showCloseUI. A click on the close button is passed to an Observer
 * that the host sets. A nested InternalWebviewFragment shows a plain page with a back button that
 * pops its parent's child back stack.
 */
package co.evrato.fancompanion.ui.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.ShareTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Observer;

public class AdvancedWebviewFragment extends Fragment {

    public static final String KEY_IS_NORMAL_WEB_VIEW = "KEY_IS_NORMAL_WEB_VIEW";
    public static final String KEY_LIVE = "KEY_LIVE";
    private static final String TAG = "AdvancedWebviewFragment";
    /**
     * Set in onViewCreated, so it stays null until the view exists; handleBack checks for this.
     */
    private WebView webView;
    /**
     * Both flags are read from the arguments in onViewCreated, and the page client and the bridge
     * check them to decide whether any close UI is driven.
     */
    private boolean live;
    private boolean normalWebView;

    /**
     * Created on the thread that builds the fragment, and the countdown reschedules itself on it;
     * showCloseUI clears every pending message on it.
     */
    private Handler handler = new Handler();
    /**
     * Runs once per second while secondsLeft is positive and then swaps the countdown text for the
     * close button. Worked example: starting at 10, the text counts 10, 9, and so on down to 1 in
     * one-second steps. The run after that sees 0, hides the text and shows the button, and
     * secondsLeft ends at -1.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                // ssto_countdown_text is used as a format string, so it needs a placeholder that
                // takes an int.
                closeCountdownView.setText(String.format(AppSettings.getString("ssto_countdown_text"), secondsLeft));
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                closeCountdownView.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
            // The count drops after every run, including the final one, so secondsLeft is negative
            // once the button is shown.
            secondsLeft--;
        }
    };
    /**
     * Default countdown length used when the page does not send its own value through showCloseUI.
     */
    private int secondsLeft = 10;
    private TextView closeCountdownView;
    private ImageView closeButton;

    private Observer closeObserver;

    public static final String KEY_URL = "key_url";

    /**
     * Stores the URL and both flags in the arguments bundle, which onViewCreated reads back.
     */
    public static AdvancedWebviewFragment newInstance(String url, boolean live, boolean normalWebView) {
        AdvancedWebviewFragment fragment = new AdvancedWebviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        arguments.putBoolean(KEY_LIVE, live);
        arguments.putBoolean(KEY_IS_NORMAL_WEB_VIEW, normalWebView);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The observer's update is called with two null arguments when the close button is tapped;
     * with no observer set, a tap only logs the tracking event.
     */
    public void setCloseObserver(Observer closeObserver) {
        this.closeObserver = closeObserver;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String urlToOpenInExternalBrowser = view.getHitTestResult().getExtra();
                // No link URL means nothing to open, so no window is reported.
                if (urlToOpenInExternalBrowser == null) return false;
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpenInExternalBrowser));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // Clearing the component and selector leaves the VIEW intent to be resolved to an
                // activity in the BROWSABLE category.
                intent.setSelector(null);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning false means no new WebView window is created; the link only goes to
                // the external app.
                return false;
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                sendPlatformInfo();
                // Live and normal pages get platform info but no countdown; in normal mode the
                // countdown views are never looked up, so this return also keeps them from being
                // touched.
                if (live || normalWebView) return;
                closeCountdownView.setVisibility(View.VISIBLE);
                // Removing any pending run before posting keeps a single countdown chain going
                // when several loads finish one after another.
                handler.removeCallbacks(countdownRunnable);
                handler.post(countdownRunnable);
            }
        });

        // Page script reaches this bridge as window.Android.
        webView.addJavascriptInterface(new AdvancedWebviewFragmentJsBridge(), "Android");

        // The load starts before the flags below are read, which still works because
        // onPageFinished arrives later on the UI thread, after this method has set them.
        webView.loadUrl(getArguments().getString(KEY_URL));

        live = getArguments().getBoolean(KEY_LIVE);
        normalWebView = getArguments().getBoolean(KEY_IS_NORMAL_WEB_VIEW);

        // In normal mode, the close button and countdown views are never looked up, so those
        // fields stay null.
        if (normalWebView) return;

        closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeCountdownView = (TextView) view.findViewById(R.id.close_countdown);
        // Sets the minimum width once, to the first laid-out width plus 10 px, and then removes
        // itself. This keeps later, shorter countdown texts from shrinking the view.
        closeCountdownView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                closeCountdownView.setMinWidth(width + 10);
                closeCountdownView.removeOnLayoutChangeListener(this);
            }
        });

        setupCloseButton();
    }

    /**
     * Uses the image URL from AppSettings when it is not empty; otherwise the layout's own
     * drawable stays in place.
     */
    private void setupCloseButton() {
        // load close button
        String closeButtonImageUrl = AppSettings.getString("ssto_close_button_image");
        if (!TextUtils.isEmpty(closeButtonImageUrl)) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(closeButtonImageUrl)).into(closeButton);
        }

        // close button setup
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RMApplication.globalTracker.trackEvent(
                        GATracker.Category.SSTO, GATracker.Action.CLOSE_CLICK);
                if (closeObserver != null) {
                    closeObserver.update(null, null);
                }
            }
        });
    }

    /**
     * Methods are called from page script on a WebView background thread, and each one moves its
     * work onto the activity's UI thread. When the fragment is detached, getActivity is null and
     * the call is dropped.
     */
    class AdvancedWebviewFragmentJsBridge {
        @JavascriptInterface
        public void openUrlExternal(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "openUrlExternal " + json);
                        // Expects {"payload":{"url":"..."}}; the URL is passed through fixUrl
                        // before the VIEW intent is built.
                        JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();
                        String url = jsonObject.get("payload").getAsJsonObject().get("url").getAsString();
                        url = UrlTools.fixUrl(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void openUrlInApp(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "openUrlInApp " + json);
                        JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();
                        String url = jsonObject.get("payload").getAsJsonObject().get("url").getAsString();
                        url = UrlTools.fixUrl(url);
                        // Opens inside the app's browser, tinted with the primary colour resource.
                        UrlTools.openUrlInternally(getActivity(), url, R.color.colorPrimary);
                    }
                });
            }
        }

        @JavascriptInterface
        public void share(final String json) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "share " + json);
                        // Joins text, imageUrl and url in that order, putting a newline only after
                        // text that is already non-empty. For example, {"text":"Hi","url":"u"}
                        // becomes "Hi\nu", and a payload with none of the three keys shares an
                        // empty string.
                        String text = "";
                        JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();

                        JsonObject payloadObject = jsonObject.get("payload").getAsJsonObject();
                        if (payloadObject.has("text")) {
                            text += payloadObject.get("text").getAsString();
                        }

                        if (payloadObject.has("imageUrl")) {
                            if (!TextUtils.isEmpty(text))
                                text += "\n";
                            text += payloadObject.get("imageUrl").getAsString();
                        }

                        if (payloadObject.has("url")) {
                            if (!TextUtils.isEmpty(text))
                                text += "\n";
                            text += payloadObject.get("url").getAsString();
                        }

                        ShareTools.share(getActivity(), text);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showCloseUI(final String json) {
            // Ignored in normal mode, where the close views were never set up, and also ignored
            // for live pages.
            if (normalWebView)
                return;

            if (!live && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the close button is showing, later requests do not start the
                        // countdown again.
                        if (closeButton.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        JsonObject jsonObject = GsonTools.getJsonParser().parse(json).getAsJsonObject();
                        // Here payload is a bare number of seconds, not an object. A value of 0 or
                        // less makes the next run show the button right away and keeps the
                        // countdown text hidden.
                        secondsLeft = jsonObject.get("payload").getAsInt();
                        MLog.d(TAG, "showCloseUI seconds=" + secondsLeft);
                        // Clears every pending callback and message on the handler, so an earlier
                        // countdown chain cannot keep ticking alongside the new one.
                        handler.removeCallbacksAndMessages(null);
                        handler.post(countdownRunnable);
                        if (secondsLeft > 0) {
                            closeCountdownView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    private void sendPlatformInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("platformName", "android");
        jsonObject.addProperty("appVersion", "3.0.11550");
        jsonObject.addProperty("platformVersion", Build.VERSION.RELEASE);
        // Sent after every finished page load; see callJavascript for how the call text is built.
        callJavascript("MercuryBridge._init", jsonObject.toString());
    }

    public void jsReadyToClose() {
        // Produces the page call MercuryBridge._bridge("event", {"eventName":"readyToClose"}).
        callJavascript("MercuryBridge._bridge", "\"event\", {\"eventName\":\"" + "readyToClose" + "\"}");
    }

    private void callJavascript(final String function, final String args) {
        // Dropped when the fragment has no activity, because the UI thread is reached through the
        // activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The args are pasted in verbatim, so callers must pass valid JavaScript
                    // argument text.
                    String jsString = "javascript:" + function + "(" + args + ")";
                    MLog.d(TAG, "callJsFunction " + jsString);
                    webView.loadUrl(jsString);
                }
            });
        }
    }

    /**
     * Returns true when the web history had a page to go back to and the fragment went back; the
     * host should then skip its own back handling.
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plain in-app browser page with JavaScript enabled but no bridge. It must be hosted as a
     * child fragment, because back handling pops the parent's child back stack.
     */
    public static class InternalWebviewFragment extends Fragment {
        public static InternalWebviewFragment newInstance(String url) {
            InternalWebviewFragment fragment = new InternalWebviewFragment();
            Bundle arguments = new Bundle();
            arguments.putString(KEY_URL, url);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_advanced_webview_internal, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            WebView webView = (WebView) view.findViewById(R.id.webview);

            if (getArguments() != null) {
                String url = getArguments().getString(KEY_URL);
                if (url != null) {
                    // An empty WebViewClient makes link navigations load inside this WebView
                    // rather than being handed to another app.
                    webView.setWebViewClient(new WebViewClient() {
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    }
                    webView.loadUrl(url);
                }
            }

            // The root view takes focus so that its key listener receives the hardware back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popParentBackStack();
                        return true;
                    }
                    return false;
                }
            });

            view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popParentBackStack();
                }
            });

        }

        private void popParentBackStack() {
            // Depends on a parent fragment; if the fragment is added directly to an activity,
            // getParentFragment returns null.
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
