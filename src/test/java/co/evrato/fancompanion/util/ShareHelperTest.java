/*
 * Shares an article parsed from element JSON and inspects the last hit recorded by Google
 * Analytics. The hit must be an event with category Article and action Share, labelled with the
 * article's title_text.
 */
package co.evrato.fancompanion.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.model.elements.Data;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void sharingAnArticleSendsItsTitleToGoogleAnalytics() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Enmasse's Gson maps this JSON onto a Data element, and title_text in custom_fields
        // becomes the event label checked below.
        Data article = Enmasse.getGson().fromJson("{\"id\":7,\"type\":\"data\",\"content_type\":\"article\","
                + "\"custom_fields\":{\"title_text\":\"Villa news\",\"deep_link\":\"fc://e/7\"}}", Data.class);

        ShareHelper.share(activity, null, article);

        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getSentHits();
        // Only the newest hit is checked, because other hits may already sit in the list before
        // the share.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("event", hit.get("&t"));
        assertEquals("Article", hit.get("&ec"));
        assertEquals("Share", hit.get("&ea"));
        assertEquals("Villa news", hit.get("&el"));
        // &tid is the tracker id the hit was sent with.
        assertEquals("UA-100000000-1", hit.get("&tid"));
    }
}
