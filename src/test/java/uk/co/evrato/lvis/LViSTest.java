/*
 * Runs the LViS singleton against a local LViS server over HTTPS. It loads the project settings,
 * opens a session, subscribes to an event, votes in a poll and waits for the new results. It then
 * has the server drop the connection and expects a reinit. Every asynchronous answer (callback
 * success or failure, observer init, poll results) goes into one queue. next() takes answers in
 * arrival order, so the steps must match that order.
 */
package uk.co.evrato.lvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Runs against the stub LViS server (stubs/lvis), which must be running: run stubs/start.sh first.
 */
public class LViSTest {

	/**
	 * Sent with setProject; the server must know this project id.
	 */
	private static final String PROJECT = "4f6b1c2e-8a3d-4e5f-9b7a-0c1d2e3f4a5b";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * add throws IllegalStateException if more than ten answers are left unread.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

	private final ResultCallback<Object> callback = new ResultCallback<Object>() {
		// The queue takes no null, so a null success becomes "ok"; a failure is wrapped in an
		// Exception so tests can tell it apart with instanceof.
		@Override public void onSuccess(Object result) { results.add(result == null ? "ok" : result); }
		@Override public void onFailed(String reason) { results.add(new Exception(reason)); }
	};

	/**
	 * LViS is a JVM-wide singleton that outlives the test instance, so each test closes it.
	 */
	@After public void close() {
		LViS.getInstance().close();
	}

	private Object next() throws InterruptedException {
		// Waits up to 20 seconds; a null result means nothing arrived, and the assertion fails
		// with "no answer".
		Object result = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", result);
		return result;
	}

	@Test public void loadsOpensSubscribesAndVotes() throws Exception {
		LViS lvis = LViS.getInstance();
		lvis.setProject("localhost:8443", PROJECT);
		// TemporaryFolder deletes this cache directory after the test.
		lvis.setCacheDir(tmp.getRoot().getPath());
		lvis.loadSettings(callback);
		// The loaded settings hold five tabs under "all".
		assertEquals(5, ((JsonObject) next()).getAsJsonObject("all").getAsJsonArray("tabs").size());

		lvis.open(new LViSObserver() {
			// The first init reports false; after a reconnect the same callback reports true.
			@Override public void onInit(boolean reinit) { results.add(reinit); }
			@Override public void onScheduleReinit(long backoff) {}
			@Override public void onMessageReceived(Message message) {}
			@Override public void onEventPublished(Event event) {}
			@Override public void onSettingsChanged() {}
		});
		assertEquals(false, next());
		assertEquals(3, lvis.getAllEvents().size());

		Event event = lvis.findEventById("e1a70001");
		lvis.subscribe(event, callback);
		assertEquals("ok", next());
		// After subscribing, the event holds four history entries.
		assertEquals(4, event.getHistory().size());

		final RegularPoll poll = (RegularPoll) event.findPollById(5001);
		// Before any vote there may be no results, so the count at index 1 starts at 0.
		final int before = poll.getResults() == null ? 0 : poll.getResults().get(1).getAsInt();
		poll.registerCallback(new RegularPoll.Callback() {
			@Override public void onStateChanged(RegularPoll.State state) {}
			@Override public void onVote() {}
			@Override public void onResults() { results.add(poll.getResults().get(1).getAsInt()); }
		});
		// vote must return true for the vote to count.
		assertTrue(poll.vote(new int[]{1}, new int[]{1}));
		// onResults queues the new count at index 1, which must be one above the count taken
		// before the vote.
		assertEquals(before + 1, next());

		// The server drops the connection: the client reconnects and reports a reinit.
		HttpURLConnection drop = (HttpURLConnection) new URL("https://localhost:8443/control/drop").openConnection();
		drop.setRequestMethod("POST");
		assertEquals(200, drop.getResponseCode());
		// Reconnecting after the drop calls onInit(true).
		assertEquals(true, next());
	}

	@Test public void loadSettingsFailsWhenNothingListens() throws Exception {
		// Nothing listens on port 1, so loading fails and onFailed queues an Exception.
		LViS.getInstance().setProject("localhost:1", PROJECT);
		LViS.getInstance().loadSettings(callback);
		assertTrue(next() instanceof Exception);
	}
}
