/*
 * newInstance puts the URL and optional user agent into the fragment arguments, which are kept
 * when the fragment is re-created. onCreateView inflates the layout. onViewCreated reads both
 * values back, configures the web view and starts the load. The progress bar is hidden only from
 * the WebViewClient's finish callback.
 */
package co.evrato.mercury.fragm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import co.evrato.mercury.R;
import co.evrato.mercury.tools.UrlTools;

/**
 * Opens a page in a web view, following its links in place, with a spinner until the first page
 * has loaded. A user agent, when given, replaces the web view's own.
 */
public class SimpleWebViewFragment extends Fragment {

    private static final String KEY_URL = "key_url";
    private static final String KEY_USER_AGENT = "key_user_agent";

    public static SimpleWebViewFragment newInstance(String url, String userAgent) {
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_USER_AGENT, userAgent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // Scripts and DOM storage are switched on before loadUrl so the first page already runs
        // with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A null or empty user agent, as newInstance passes when given null, leaves the web view's
        // default in place.
        String userAgent = getArguments().getString(KEY_USER_AGENT);
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires for later pages, but it only hides the bar, so after
                // the first load the bar stays hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
        // The stored URL goes through UrlTools.fixUrl before it is loaded.
        webView.loadUrl(UrlTools.fixUrl(getArguments().getString(KEY_URL)));
    }
}
