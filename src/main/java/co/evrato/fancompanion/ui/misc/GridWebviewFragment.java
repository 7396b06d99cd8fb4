package co.evrato.fancompanion.ui.misc;

import android.webkit.WebView;

import co.evrato.fancompanion.R;

/**
 * A web view screen over the latest grid, whose page (scripts, media) the grid pauses while other
 * screens cover it and resumes once they are gone.
 */
public class GridWebviewFragment extends AdvancedWebviewFragment {

    public void pauseWebView() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Null until the view is created: the grid may pause or resume before the transaction ran.
     */
    private WebView getWebView() {
        return getView() == null ? null : (WebView) getView().findViewById(R.id.webview);
    }
}
