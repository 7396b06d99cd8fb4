package co.evrato.fancompanion.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.Stubs;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * A poll element of the live event (stub LViS server, stubs/start.sh) in a PollFragment, on the
 * React Native stand-in: what the JS side is started with, and a JS vote through ReactBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactElementTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
    private RegularPoll poll;
    private PollFragment fragment;

    @Before public void showLivePoll() throws Exception {
        ResultCallback<Object> callback = new ResultCallback<Object>() {
            @Override public void onSuccess(Object result) { answers.add("ok"); }
            @Override public void onFailed(String reason) { answers.add(reason); }
        };
        LViS lvis = LViS.getInstance();
        lvis.setProject(BuildConfig.LVIS_HOST, BuildConfig.LVIS_PROJECT);
        lvis.setCacheDir(tmp.getRoot().getPath());
        lvis.open(new LViSObserver() {
            @Override public void onInit(boolean reinit) { answers.add("ok"); }
            @Override public void onScheduleReinit(long backoff) {}
            @Override public void onMessageReceived(Message message) {}
            @Override public void onEventPublished(Event event) {}
            @Override public void onSettingsChanged() {}
        });
        assertEquals("ok", answers.poll(20, TimeUnit.SECONDS));
        Event event = lvis.findEventById("e1a70003");
        lvis.subscribe(event, callback);
        assertEquals("ok", answers.poll(20, TimeUnit.SECONDS));
        poll = (RegularPoll) event.findElementById(302);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PollFragment();
        fragment.setData(event, poll, true, false, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After public void close() {
        LViS.getInstance().close();
    }

    @Test public void startsThePollComponentWithTheElement() {
        ReactRootView rootView = (ReactRootView) fragment.getView();
        assertEquals("Poll", rootView.getJSModuleName());
        assertSame(host().getReactInstanceManager(), rootView.getReactInstanceManager());

        JsonObject payload = new JsonParser().parse(rootView.getAppProperties().getString("payload")).getAsJsonObject();
        assertEquals("Best performance so far?", payload.getAsJsonObject("question").get("text").getAsString());
        assertEquals(2, payload.getAsJsonArray("options").size());
        assertEquals("after_vote", payload.get("reveal_results_mode").getAsString());
        assertEquals(302, payload.get("element_id").getAsLong());
        assertEquals("e1a70003", payload.get("event_id").getAsString());
        assertEquals(BuildConfig.LVIS_PROJECT, payload.get("project_id").getAsString());
        assertEquals(true, payload.get("is_live").getAsBoolean());
    }

    @Test public void jsVoteGoesToTheServerAndItsResultsBackToJs() throws Exception {
        ReactApplicationContext context = (ReactApplicationContext) host().getReactInstanceManager().getCurrentReactContext();
        // The package registered the app's bridge on the context that the root view started.
        RMApplication.reactBridge.sendActiveScreenChanged("live");
        assertEquals("{\"payload\":\"live\"}", emitted(context, "active-screen-changed"));

        // ReactHelper (the app's delegate) finds the detail fragment on HomeActivity: not in the
        // build yet, so this delegate finds it in the test activity.
        ReactBridge bridge = new ReactBridge(context, new ReactBridge.Delegate() {
            @Override public BaseReactFragment getDetailFragment(Activity activity, boolean isLive, boolean isVote) {
                return activity == fragment.getActivity() && isLive ? fragment : null;
            }
        });
        bridge.onJsRendered(Arguments.makeNativeMap(Map.of("is_live", true)));
        bridge.onVote(Arguments.makeNativeMap(Map.of("is_live", true, "payload", List.of(1))));

        Stubs.waitUntil("results", 20000, () -> emitted(context, "results") != null);
        JsonObject results = new JsonParser().parse((String) emitted(context, "results")).getAsJsonObject();
        JsonObject server = new JsonParser().parse(Stubs.control(Stubs.LVIS, "votes", "{\"poll\":5101}")).getAsJsonObject();
        assertEquals(server.get("counts"), results.get("payload"));
        assertEquals("[1, 1]", Arrays.toString(poll.getUserVote()));
    }

    private ReactNativeHost host() {
        return ((ReactApplication) fragment.getActivity().getApplication()).getReactNativeHost();
    }

    /** The data of the last event of that name emitted to JS, or null. */
    private static Object emitted(ReactContext context, String name) {
        Object data = null;
        for (Map.Entry<String, Object> event : context.getEmittedEvents()) {
            data = name.equals(event.getKey()) ? event.getValue() : data;
        }
        return data;
    }
}
