/*
 * Drives the live tab from app start while control calls change events on the LVIS server. The
 * test shifts the server clock 90 s ahead, starts the app and first follows the sample's event. It
 * then walks one new event through its countdown, on-air state, a poll vote with results and stop,
 * an overlay, a prediction reveal, an element with no live screen, and its end. After each server
 * change it waits for LiveFragment, its detail fragment or the tab indicator to follow. The
 * emitted helper reads what was sent to JS, and the finally block resets the clock and removes
 * what the test added.
 */
package co.evrato.fancompanion.ui.navigation.live;

import static co.evrato.fancompanion.Stubs.LVIS;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import uk.co.evrato.lvis.model.Event;

/** The live tab from the app's start, driven by the live-voting replacement's clock and data (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    /**
     * An unclosed JSON prefix with a trailing comma: each caller appends its own fields and the
     * closing brace, and the cleanup turns the one comma into a brace to get an object holding
     * only the event id.
     */
    private static final String EVENT = "{\"event\":\"e1a70009\",";
    /**
     * Unlike EVENT, this prefix has no trailing comma, so it is closed with a bare "}" or extended
     * with ",..." before its brace.
     */
    private static final String SAMPLE = "{\"event\":\"e1a70003\"";

    /**
     * Builds one publish message for an element of EVENT; pollId is the data id that the votes,
     * stop and reveal calls name, and the two options make option index 1 the second one.
     */
    private static String poll(String type, String contentType, int id, int pollId) {
        return EVENT + "\"element\":{\"id\":" + id + ",\"type\":\"" + type + "\",\"content_type\":\"" + contentType
                + "\",\"duration\":600,\"data\":{\"id\":" + pollId + ",\"question\":{\"text\":\"Who?\"},"
                + "\"options\":[{\"text\":\"A\"},{\"text\":\"B\"}],\"reveal_results_mode\":\"after_vote\",\"max_options_per_vote\":1,\"max_votes_per_user\":1}}}";
    }

    @Test
    public void followsANewLiveEventFromItsCountdownToItsElementsAndVotes() throws Exception {
        // The replacement's clock runs 90 s ahead of this machine's.
        control(LVIS, "clock", "{\"offset\":90}");
        // Left null until the matching control call has run, so the finally block only removes an
        // event or article that was actually created.
        String listed = null, article = null;
        try {
            HomeActivity home = startApp();
            TabLayout tabs = home.findViewById(R.id.tab_layout);
            tabs.getTabAt(1).select();
            LiveFragment live = home.getLiveFragment();
            // Settled: connected, and the sample's live event is followed (if the tab was there to
            // follow it) with its state known.
            waitUntil("the start", 10000, () -> ((RecyclerView) home.findViewById(R.id.grid)).getAdapter().getItemCount() > 0
                    && (live.getEvent() == null || live.getEvent().getState() != null));
            // The sample's live event is followed first (a listing brings it to the tab).
            control(LVIS, "event", SAMPLE + "}");
            // Following the sample's event first makes the listing of EVENT below a switch from
            // one followed event to another.
            waitUntil("the sample's live event", 10000, () -> live.getEvent() != null && "e1a70003".equals(live.getEvent().getId()));
            listed = control(LVIS, "event", EVENT + "\"name\":\"Live: Next\",\"start\":60,\"end\":3600,\"started\":false,"
                    + "\"custom_fields\":{\"en\":{\"event_type\":\"live\"}}}");

            // The countdown goes by the replacement's clock (this machine's would give 00:02:30),
            // and follows the start when it moves.
            TextView countdown = live.getView().findViewById(R.id.countdown);
            waitUntil("the countdown", 10000, () -> countdown.isShown() && countdown.length() > 0);
            // Worked numbers: start 60 is read against the server clock, so the countdown shows at
            // most 00:01:00, and a few seconds of waiting give 00:00:5x; the local clock is 90 s
            // behind, which would add 90 and give 00:02:30.
            assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("00:00:5\\d|00:01:00"));
            control(LVIS, "event", EVENT + "\"start\":6}");
            // Moving the start to 6 puts under 10 s on the countdown, so its text must begin with
            // 00:00:0.
            waitUntil("the new start", 5000, () -> countdown.getText().toString().startsWith("00:00:0"));

            TextView info = live.getView().findViewById(R.id.info_title);
            // The 15000 ms limit covers the roughly 6 s left on the countdown plus slack.
            waitUntil("the countdown's end", 15000, () -> info.isShown());
            assertEquals("On air now", info.getText().toString());
            live.getView().findViewById(R.id.background).performClick();
            // A tap on the on-air background starts an activity for the live countdown link, and
            // the next started Intent carries that URI.
            assertEquals(LVIS + "/live/countdown", shadowOf(home).getNextStartedActivity().getDataString());
            List<Map<String, String>> hits = GoogleAnalytics.getInstance(home).getSentHits();
            // "&el" is the Measurement Protocol event label, read from the most recent analytics
            // hit.
            assertEquals("Countdown zero", hits.get(hits.size() - 1).get("&el"));

            control(LVIS, "event", EVENT + "\"started\":true}");
            View indicator = tabs.getTabAt(1).getCustomView().findViewById(R.id.indicator);
            // Once started is true, the event must become ACTIVE and the live tab's indicator must
            // become visible.
            waitUntil("the show", 5000, () -> live.getEvent().getState() == Event.State.ACTIVE && indicator.getVisibility() == View.VISIBLE);

            control(LVIS, "publish", poll("rpoll", "poll", 901, 5301));
            waitUntil("the poll", 10000, () -> live.getDetailFragment() instanceof PollFragment && live.getDetailFragment().isResumed());
            // What the poll's JS does: it has rendered, then votes for the second option.
            RMApplication.reactBridge.onJsRendered(Arguments.makeNativeMap(Map.of("is_live", true)));
            // Payload [1] is a vote for index 1 of the poll's options list, which is option B.
            RMApplication.reactBridge.onVote(Arguments.makeNativeMap(Map.of("is_live", true, "payload", List.of(1))));
            ReactContext js = ((ReactRootView) live.getDetailFragment().getView()).getReactInstanceManager().getCurrentReactContext();
            waitUntil("the results", 10000, () -> emitted(js, "results") != null);
            // The results payload lists one count per option in order, so the single vote shows up
            // as [0,1].
            assertEquals("{\"is_live\":true,\"is_vote\":false,\"payload\":[0,1]}", emitted(js, "results"));
            // The server's own tally for poll 5301 must match what JS was told.
            assertTrue(control(LVIS, "votes", "{\"poll\":5301}").contains("\"counts\": [0, 1]"));
            control(LVIS, "stop", "{\"poll\":5301}");
            waitUntil("the stop", 10000, () -> emitted(js, "stopped") != null);

            // An element of the event followed before no longer reaches the screen.
            Fragment shown = live.getDetailFragment();
            // This article belongs to the sample's event, which is no longer followed, so it must
            // not reach the screen.
            article = control(LVIS, "publish", SAMPLE + ",\"element\":{\"id\":905,\"type\":\"data\",\"content_type\":\"article\"}}");
            control(LVIS, "publish", EVENT + "\"element\":{\"id\":902,\"type\":\"data\",\"content_type\":\"ssto\",\"custom_fields\":{\"url\":\"about:blank\"}}}");
            waitUntil("the overlay", 10000, () -> live.getChildFragmentManager().findFragmentById(R.id.ssto_fragment_container) != null);
            // The article and the ssto overlay both leave the poll fragment in place as the detail
            // fragment; the overlay goes into its own container.
            assertSame(shown, live.getDetailFragment());
            control(LVIS, "publish", poll("prediction", "prediction", 903, 5302));
            // The prediction replaces the poll as the detail fragment and also removes the
            // overlay.
            waitUntil("the next element", 10000, () -> live.getDetailFragment() instanceof PredictionFragment
                    && live.getChildFragmentManager().findFragmentById(R.id.ssto_fragment_container) == null);
            RMApplication.reactBridge.onJsRendered(Arguments.makeNativeMap(Map.of("is_live", true)));
            control(LVIS, "reveal", "{\"poll\":5302,\"option\":1}");
            waitUntil("the reveal", 10000, () -> emitted(js, "revealed") != null);
            // Revealing option 1 of poll 5302 reaches JS as payload 1.
            assertEquals("{\"is_live\":true,\"is_vote\":false,\"payload\":1}", emitted(js, "revealed"));
            assertEquals(903, live.getDetailFragment().getElement().getId());
            // An element that the live tab has no screen for takes the prediction off the screen.
            control(LVIS, "publish", EVENT + "\"element\":{\"id\":904,\"type\":\"data\",\"content_type\":\"article\"}}");
            // An article on the followed event empties the live container instead of keeping the
            // prediction.
            waitUntil("the prediction's removal", 10000, () -> live.getChildFragmentManager().findFragmentById(R.id.live_fragment_container) == null);

            control(LVIS, "event", EVENT + "\"end\":0}");
            waitUntil("the end", 10000, () -> "Nothing live right now".equals(info.getText().toString()));
            // With end set to 0, the info text changes to the nothing-live message and the
            // indicator is hidden again.
            assertEquals(View.GONE, indicator.getVisibility());
        } finally {
            // Runs even after a failure, so later tests see the server clock without the 90 s
            // offset.
            control(LVIS, "clock", "{\"offset\":0}");
            if (listed != null) control(LVIS, "remove", EVENT.replace(',', '}'));
            if (article != null) control(LVIS, "revoke", SAMPLE + ",\"id\":905}");
        }
    }

    /** The data of the last event of that name emitted to JS, or null. */
    private static Object emitted(ReactContext context, String name) {
        // Walks every emitted event in order and keeps the value of the last match; it returns
        // null while none has been emitted, and the waits read that as not yet.
        Object data = null;
        for (Map.Entry<String, Object> event : context.getEmittedEvents()) {
            data = name.equals(event.getKey()) ? event.getValue() : data;
        }
        return data;
    }
}
