/*
 * Before each test, the LViS singleton is opened against the configured project with a temporary
 * cache directory. Setup waits for init and then for the event subscription through one shared
 * answers queue, and attaches a PollFragment for element 302 to a bare FragmentActivity. The test
 * reads the fragment's root view back as a ReactRootView and checks its module name, its React
 * instance manager and the payload JSON in its app properties. The LViS connection is closed after
 * each test.
 */
package co.evrato.fancompanion.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.ReactNativeHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * A poll element of the live event (stub LViS server, stubs/start.sh) in a PollFragment, on the
 * React Native stand-in: what the JS side is started with (a JS vote through ReactBridge, from the
 * app's start: LiveFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ReactElementTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds up to four unread answers, more than the two that setup waits for; add throws once the
     * queue is full.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
    private RegularPoll poll;
    private PollFragment fragment;

    @Before public void showLivePoll() throws Exception {
        // Success and failure both land in answers, so a failed subscribe shows its reason in the
        // assertion message instead of timing out.
        ResultCallback<Object> callback = new ResultCallback<Object>() {
            @Override public void onSuccess(Object result) { answers.add("ok"); }
            @Override public void onFailed(String reason) { answers.add(reason); }
        };
        LViS lvis = LViS.getInstance();
        lvis.setProject(BuildConfig.LVIS_HOST, BuildConfig.LVIS_PROJECT);
        lvis.setCacheDir(tmp.getRoot().getPath());
        // Only onInit feeds the queue; the other callbacks are ignored in this test.
        lvis.open(new LViSObserver() {
            @Override public void onInit(boolean reinit) { answers.add("ok"); }
            @Override public void onScheduleReinit(long backoff) {}
            @Override public void onMessageReceived(Message message) {}
            @Override public void onEventPublished(Event event) {}
            @Override public void onSettingsChanged() {}
        });
        // poll returns null after 20 s without an answer, which then fails the comparison with
        // "ok".
        assertEquals("ok", answers.poll(20, TimeUnit.SECONDS));
        Event event = lvis.findEventById("e1a70003");
        lvis.subscribe(event, callback);
        assertEquals("ok", answers.poll(20, TimeUnit.SECONDS));
        // The cast expects element 302 of the stub event to be a regular poll.
        poll = (RegularPoll) event.findElementById(302);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PollFragment();
        fragment.setData(event, poll, true, false, false);
        // commitNow attaches the fragment synchronously, so its view exists before any test runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Closing the singleton keeps its connection from carrying over into the next test.
     */
    @After public void close() {
        LViS.getInstance().close();
    }

    @Test public void startsThePollComponentWithTheElement() {
        ReactRootView rootView = (ReactRootView) fragment.getView();
        assertEquals("Poll", rootView.getJSModuleName());
        // The fragment uses the application's shared instance manager, not one of its own.
        assertSame(host().getReactInstanceManager(), rootView.getReactInstanceManager());

        // The element arrives as a JSON string under payload in the launch bundle, so it is parsed
        // again here.
        JsonObject payload = new JsonParser().parse(rootView.getAppProperties().getString("payload")).getAsJsonObject();
        assertEquals("Best performance so far?", payload.getAsJsonObject("question").get("text").getAsString());
        assertEquals(2, payload.getAsJsonArray("options").size());
        assertEquals("after_vote", payload.get("reveal_results_mode").getAsString());
        assertEquals(302, payload.get("element_id").getAsLong());
        assertEquals("e1a70003", payload.get("event_id").getAsString());
        assertEquals(BuildConfig.LVIS_PROJECT, payload.get("project_id").getAsString());
        assertEquals(true, payload.get("is_live").getAsBoolean());
    }

    /**
     * Relies on the test application implementing ReactApplication; the cast fails otherwise.
     */
    private ReactNativeHost host() {
        return ((ReactApplication) fragment.getActivity().getApplication()).getReactNativeHost();
    }
}
