/*
 * Starts the whole app against the stubs, selects the third tab and waits for its GA hits. It then
 * sends a buzzer pop-up click through the global tracker and polls the CPT stub's event list until
 * the list grows, checking the fields of the last event.
 */
package co.evrato.fancompanion.services.analytics;

import static co.evrato.fancompanion.Stubs.gaHits;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.HttpTools;

/** Analytics from the app's start: the GA stand-in and the CPT endpoint stub (stubs/cpt). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Fetches the stub's full list of received events on every call; failures are rethrown as
     * AssertionError because the waitUntil lambdas cannot throw checked exceptions.
     */
    private static JSONArray received() {
        try {
            return new JSONArray(HttpTools.httpGet("https://" + BuildConfig.CPT_HOST + "/events"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTabChangeReachesGaAndABuzzerClickTheCptEndpoint() throws Exception {
        HomeActivity home = startApp();
        // Counting the hits first means gaHits(since) sees only the hits that come from the tab
        // change, not those from the start.
        int since = gaHits(0).size();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // containsAll accepts both hits in any order and alongside other hits.
        waitUntil("the vote tab", 2000, () -> gaHits(since).containsAll(Arrays.asList("Nav/Vote", "Vote/View")));

        // PromoteBuzzerHelper's call (its screen is of the newer version, which nothing hosts here)
        int before = received().length();
        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getBuzzerPopUpClick("Confirm"));

        // waitUntil stretches this 10 s timeout to 30 s.
        waitUntil("a CPT event", 10000, () -> received().length() > before);
        JSONArray events = received();
        // The newest event is the last element of the list.
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("element.interact.manual.click.elementClick", event.getString("event"));
        assertEquals("buzzer_pop_up", event.getJSONObject("screen").getString("type"));
        assertEquals("button", event.getJSONObject("element").getString("type"));
        assertEquals("Confirm", event.getJSONObject("element").getString("name"));
    }
}
