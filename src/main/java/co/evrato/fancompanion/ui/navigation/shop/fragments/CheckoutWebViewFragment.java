/*
 * Shows a checkout page in an embedded WebView and reports when the shopper reaches a confirmation
 * page. newInstance stores the URL in the arguments, and onViewCreated configures the WebView,
 * reads that URL back and loads it. Every navigation passes through handleThankYouUrl, which
 * notifies the listener set by setOnConfirmationListener when a link contains "thank_you". Links
 * that ask for a new window go to an external app instead. handleBack lets the host step back
 * through WebView history before leaving.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.UrlTools;

public class CheckoutWebViewFragment extends Fragment {

    private WebView webView;

    /**
     * Set from outside after construction. While it is null, confirmation URLs load like any other
     * page.
     */
    private OnConfirmationListener confirmationListener;

    public static CheckoutWebViewFragment newInstance(String url) {
        final CheckoutWebViewFragment checkoutFragment = new CheckoutWebViewFragment();
        final Bundle bundle = new Bundle();
        // The key must match the one read in onViewCreated. A null URL leaves the WebView empty.
        bundle.putString("key_url", url);
        checkoutFragment.setArguments(bundle);
        return checkoutFragment;
    }

    public void setOnConfirmationListener(OnConfirmationListener listener) {
        confirmationListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.web_view);

        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Multiple windows are turned on so that window-opening links reach onCreateWindow below
        // instead of replacing the checkout page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The target is the link under the last touch. An empty one means there is nothing
                // to open. Returning false in every case means no new WebView is created: the link
                // is handed to an external app, and a missing app is only logged.
                String url = view.getHitTestResult().getExtra();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // setMediaPlaybackRequiresUserGesture needs API 17, the first level above JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Remote debugging is process-wide and is enabled only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        if (getArguments() != null) {
            final String url = getArguments().getString("key_url");
            if (url != null) {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // The spinner is hidden after the first finished page and is not shown
                        // again on later navigations.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Both overloads route to the same check, so the result is the same
                        // whichever one the platform calls. Returning true stops the load.
                        return handleThankYouUrl(url);
                    }

                    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        final String url = request.getUrl().toString();
                        return handleThankYouUrl(url);
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);

                webView.loadUrl(UrlTools.fixUrl(url));
            }
        }

        webView.requestFocus();
    }

    /**
     * Returns true, consuming the navigation, only for a non-empty URL containing "thank_you"
     * while a listener is set. For example, ".../orders/thank_you" notifies the listener and is
     * not loaded.
     */
    private boolean handleThankYouUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("thank_you")
                && confirmationListener != null) {
            confirmationListener.onConfirmed();
            return true;
        }
        return false;
    }

    /**
     * True means the back press moved back in page history. False, including before the view
     * exists, leaves the press to the caller.
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    interface OnConfirmationListener {
        void onConfirmed();
    }

}
