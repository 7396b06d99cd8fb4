/*
 * Shows a block of HTML, passed in as a string, in an embedded WebView. newInstance stores the
 * HTML in the arguments. onViewCreated configures the WebView the same way as the checkout view,
 * then loads the string directly, with no URL and no loading spinner. Links that ask for a new
 * window are opened in an external app.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.evrato.fancompanion.R;

public class InfoWebViewFragment extends Fragment {

    private WebView webView;

    public static InfoWebViewFragment newInstance(String data) {
        final InfoWebViewFragment infoWebViewFragment = new InfoWebViewFragment();
        final Bundle bundle = new Bundle();
        // The key must match the one read in onViewCreated. Null HTML leaves the WebView blank.
        bundle.putString("KEY_DATA", data);
        infoWebViewFragment.setArguments(bundle);
        return infoWebViewFragment;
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
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Only a null link is skipped; anything else goes to an ACTION_VIEW intent, and a
                // missing app is only logged. Returning false means no new WebView window is made.
                String url = view.getHitTestResult().getExtra();
                if (url == null) {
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

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Hidden at once, because the content comes from memory and there is no page load to wait
        // for.
        progressBar.setVisibility(View.GONE);
        if (getArguments() != null) {
            final String data = getArguments().getString("KEY_DATA");
            if (data != null) {
                // A plain WebViewClient keeps followed links inside this WebView rather than
                // passing them to a browser.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);

                // With a null base URL, relative links and resources in the HTML have no page
                // origin to resolve against.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
        }

        webView.requestFocus();
    }
}
