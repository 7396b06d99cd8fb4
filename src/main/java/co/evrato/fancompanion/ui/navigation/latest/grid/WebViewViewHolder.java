/*
 * Shows an ad scroller grid cell as a web page that fills the full height of the enclosing
 * RecyclerView, and records an ad impression each time the cell is bound. While the user touches
 * the page, the RecyclerView is asked not to take over the gesture, and the hand overlay swallows
 * every touch it receives. For cells that are not ad scrollers, bind only hides the divider.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.annotation.SuppressLint;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.views.DynamicHeightRelativeLayout;

public class WebViewViewHolder extends GridViewHolder {
    /**
     * Kept so that bind can read the list's current height and size the cell to one full screen of
     * the list.
     */
    private RecyclerView recyclerView;
    private WebView webView;
    private View handView;
    private View dividerView;

    WebViewViewHolder(View itemView, RecyclerView recyclerView) {
        super(itemView);
        this.recyclerView = recyclerView;
        webView = (WebView)(itemView.findViewById(R.id.web_view));
        handView = itemView.findViewById(R.id.hand);
        dividerView = itemView.findViewById(R.id.divider_line);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bind(final GridCell cell, int position) {
        // Hidden for every cell, whether or not it is an ad scroller.
        dividerView.setVisibility(View.GONE);
        boolean isAdScroller = LViSBridge.isAdScrollerElement(cell.getElement());
        boolean isFirst = position == 0;
        if (isAdScroller) {
            int marginTop = isFirst ? 0 : (int) DeviceTools.dpToPx(0);
            int height = recyclerView.getHeight();
            ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            ((DynamicHeightRelativeLayout)itemView).setHeight(height);

            float bgSizePercentage = 0.98f;
            ((DynamicHeightRelativeLayout)itemView).getChildAt(0).getLayoutParams().height = (int) (height * bgSizePercentage);
            String url = LViSBridge.Parser.getAdScrollerUrl(cell.getElement());
            webView.loadUrl(url);
        }
        if (isAdScroller) {
            isFirst = position == 0;
            // The first cell sits flush with the top of the list; any later cell gets a 5dp gap
            // above it.
            int marginTop = isFirst ? 0 : (int) DeviceTools.dpToPx(5);
            // Read at bind time, so the cell takes whatever height the RecyclerView has been laid
            // out to at that moment.
            int height = recyclerView.getHeight();
            ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            ((DynamicHeightRelativeLayout)itemView).setHeight(height);
            // The first child is sized to 98% of the cell, so a 1000px list gives a 980px child.
            float bgSizePercentage = 0.98f;
            ((DynamicHeightRelativeLayout)itemView).getChildAt(0).getLayoutParams().height = (int) (height * bgSizePercentage);

            final String name = LViSBridge.Parser.getAdScrollerName(cell.getElement());
            String url = LViSBridge.Parser.getAdScrollerUrl(cell.getElement());
            webView.loadUrl(url);
            // Runs on every bind, so a recycled holder that is bound again records another
            // impression.
            RMApplication.globalTracker.trackEvent(GATracker.Category.AD_SCROLL, GATracker.Action.IMPRESSION, name);
            // Returning true consumes every touch on the hand view, so none reach the views
            // beneath it.
            handView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the RecyclerView and other ancestors from intercepting, so drags
                    // inside the page scroll the page instead of the grid.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking strips the pointer-index bits, so multi-touch events compare against
                    // the plain action codes.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    if (action == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false lets the WebView still handle the event itself.
                    return false;
                }
            });
        }
    }
}
