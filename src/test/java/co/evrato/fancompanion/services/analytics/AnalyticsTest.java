package co.evrato.fancompanion.services.analytics;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.Stubs;
import co.evrato.mercury.tools.HttpTools;

/** Runs against the CPT endpoint stub (stubs/cpt): run stubs/start.sh first. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static JSONArray received() {
        try {
            return new JSONArray(HttpTools.httpGet("https://" + BuildConfig.CPT_HOST + "/events"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void buzzerPopUpClickReachesTheCptEndpoint() throws Exception {
        int before = received().length();

        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getBuzzerPopUpClick("Confirm"));

        Stubs.waitUntil("a CPT event", 10000, () -> received().length() > before);
        JSONArray events = received();
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("element.interact.manual.click.elementClick", event.getString("event"));
        assertEquals("buzzer_pop_up", event.getJSONObject("screen").getString("type"));
        assertEquals("button", event.getJSONObject("element").getString("type"));
        assertEquals("Confirm", event.getJSONObject("element").getString("name"));
    }
}
