/*
 * Opens the player layer on a page under the live-voting server and checks its WebViewClient. A
 * link under that server stays in the web view. A link to another host is overridden and started
 * as an outside activity carrying that URL as its data.
 */
package co.evrato.fancompanion.ui;

import static co.evrato.fancompanion.Stubs.LVIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.evrato.fancompanion.R;

/** The player layer's page keeps its native bridge to its own site. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLayerActivityTest {

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayerLayerActivity.class)
                .putExtra(PlayerLayerActivity.KEY_URL, LVIS + "/player");
        PlayerLayerActivity activity = Robolectric.buildActivity(PlayerLayerActivity.class, start).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // false means the WebView loads the link itself; true means the client took the link and
        // started an activity, which getNextStartedActivity then returns.
        assertFalse(client.shouldOverrideUrlLoading(page, LVIS + "/player/next"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
