/*
 * Turns messages from the Enmasse connection into a live model of a project's events and their
 * elements, and reports changes to one LViSObserver. Messages and poll callbacks reaching
 * enmasseObserver are wrapped as DelayMessage objects and put on delayQueue, whose callbacks feed
 * them back to processMessage and handlePollMessage. A "listings" message replaces the Listings
 * object, an "eoc" on the listings channel merges its events into the shared events list and calls
 * onInit, and per-event messages add, remove or reload elements on the event found by channel.
 * setProject must come before open, since open builds the config URL from host and the listings
 * channel uses projectUuid.
 */
package uk.co.evrato.lvis.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.evrato.enmasse.EnmasseObserver;
import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.LocalStorage;
import uk.co.evrato.lvis.LViSApi;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.History;
import uk.co.evrato.lvis.model.Listings;
import uk.co.evrato.lvis.model.Project;
import uk.co.evrato.lvis.model.elements.CombiPoll;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.EmotingPoll;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Powerbar;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;
import uk.co.evrato.lvis.util.DelayMessage;
import uk.co.evrato.lvis.util.DelayMessageQueue;
import uk.co.evrato.lvis.util.ResultCallback;

public class LViS implements LViSApi {

	/**
	 * Log tag for every ELog call in this class and in User.
	 */
	public static final String TAG = LViS.class.getSimpleName();

	public static final String VERSION = "20.0.0";

	/**
	 * Held by getInstance; close sets it back to null.
	 */
	private static LViS instance;
	/**
	 * Created on demand by getExecutorService; close shuts it down and nulls it, so the next call
	 * builds a fresh one.
	 */
	private static ExecutorService executor;

	/**
	 * Set by setProject; static, so both outlive close and a new instance reuses them.
	 */
	private static String projectUuid;
	private static String host;

	/**
	 * A channel name is a prefix plus an id; LISTINGS and LIVE share "l-", so project uuid U gives
	 * listings channel "l-U" and event id E gives live channel "l-E".
	 */
	public final class ChannelPrefix {
		public static final String LISTINGS = "l-";
		public static final String LIVE = "l-";
		public static final String POLL = "p-";
	}

	/**
	 * Set by open; every observer callback in this class goes through it.
	 */
	private LViSObserver observer;
	
	/**
	 * Replaced as a whole by each "listings" message; null until the first one arrives.
	 */
	private Listings listings;

	/**
	 * Events in arrival order; merged from listings, searched by id or channel, returned as is by
	 * getAllEvents and emptied by close.
	 */
	private List<Event> events = new ArrayList<Event>();

	/**
	 * One single-thread executor, so tasks submitted to it run one at a time in submission order.
	 */
	public static ExecutorService getExecutorService() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * Private so instances come only from getInstance.
	 */
	private LViS() {
		super();
	}

	/**
	 * Lazy singleton, built under a lock so threads that ask at once share one; close clears it, so
	 * callers must fetch it again rather than keep the old reference.
	 */
	public static synchronized LViS getInstance() {
		if (instance == null) {
			instance = new LViS();
		}
		return instance;
	}

	/**
	 * Wraps a raw channel message for delayQueue to hand to processMessage.
	 */
	private void enqueueMessage(Message message) {
		DelayMessage event = new DelayMessage(message);
		delayQueue.add(event);
	}

	/**
	 * Pairs a poll with its action code ("p", "stop", "reveal" or "fb") for handlePollMessage.
	 */
	private void enqueuePollMessage(String action, Poll poll) {
		DelayMessage event = new DelayMessage(action, poll);
		delayQueue.add(event);
	}

	/**
	 * All incoming traffic passes through this queue; its two callbacks route each item back to
	 * the matching handler here.
	 */
	private DelayMessageQueue delayQueue = new DelayMessageQueue() {

		@Override protected void onDelayedMessage(Message message) {
			processMessage(message);
		}

		@Override protected void onDelayedPollMessage(String action, Poll poll) {
			handlePollMessage(action, poll);
		}
	};

	/**
	 * Dispatches on the message class: "eoc" completes a subscription, "create", "revoke" and
	 * "snapshot" change elements of the event owning the channel, "listings" refreshes project
	 * data, and any other class goes to the observer.
	 */
	private void processMessage(Message message) {
		switch (message.getKlass()) {
			case "eoc":
				if (message.getChannel().equals(ChannelPrefix.LISTINGS + projectUuid)) {
					// Listings already marked subscribed means this eoc is a reinit. Example:
					// first eoc with listings events A and B appends both, then onInit(false); a
					// later eoc with B and C calls onInit(true), then updateEvents publishes C,
					// updates B and removes A.
					boolean reinit = listings.isSubscribed();
					if (reinit == false) {
						for (Event event : listings.getEvents()) {
							if (!events.contains(event)) {
								events.add(event);
							}
						}
					}
					ELog.d(TAG, "onInit " + " reinit=" + reinit + " events=" + events.size());
					observer.onInit(reinit);
					if (reinit) {
						updateEvents(listings.getEvents());
					}
					// Set after the branch so the next eoc on this channel takes the reinit path.
					listings.setSubscribed(true);
				} else {
					// Event channel: flags which of the event's two channels has completed,
					// skipping events already subscribed; e.g. eoc on "p-42" sets the poll-channel
					// flag of event 42.
					for (Event event : events) {
						if (event.isSubscribed()) {
							continue;
						}
						if (message.getChannel().equals(ChannelPrefix.LIVE + event.getId())) {
							event.setSubToLiveChannel(true);
							continue;
						}
						if (message.getChannel().equals(ChannelPrefix.POLL + event.getId())) {
							event.setSubToPollChannel(true);
						}
					}
				}
				break;
			case "create": {
				// An unlisted "type" makes ElementFactory return a null element.
				Element element = ElementFactory.createElement(new JsonParser().parse(message.getBody()).getAsJsonObject());
				// findEventByChannel returns null when no event's channel matches the channel name,
				// so a message for an unknown event throws here.
				findEventByChannel(message.getChannel()).addLvisElement(element);
				break;
			}
			case "revoke": {
				// Only the body's "id" field is read; it must be present and numeric.
				long elementId = new JsonParser().parse(message.getBody()).getAsJsonObject().get("id").getAsLong();
				findEventByChannel(message.getChannel()).removeLvisElement(elementId);
				break;
			}
			case "snapshot": {
				JsonObject jsonBody = new JsonParser().parse(message.getBody()).getAsJsonObject();
				Element element = ElementFactory.createElement(jsonBody);
				// Every snapshot body must carry isReloaded, which sendHistorySnapshots adds to
				// replayed history; without it get returns null and getAsBoolean throws.
				if (jsonBody.get("isReloaded").getAsBoolean()) {
					findEventByChannel(message.getChannel()).reloadSnapshotElement(element);
				} else {
					findEventByChannel(message.getChannel()).addSnapshotElement(element);
				}
				break;
			}
			case "listings":
				// Lenient mode lets Gson accept bodies that are not strict JSON.
				JsonReader jsonReader = new JsonReader(new StringReader(message.getBody()));
				jsonReader.setLenient(true);
				try {
					// Subscribed flag and chosen language are read from the old Listings before it
					// is replaced and copied onto the new one, so a refresh keeps both.
					boolean isSubscribed = listings == null ? false : listings.isSubscribed();
					String language = (listings != null && listings.getProject() != null) ?
							listings.getProject().getCurrentLanguage() : null;
					listings = Enmasse.getGson().fromJson(jsonReader, Listings.class);
					listings.setSubscribed(isSubscribed);
					ifLanguageSaved(language);
					// Events are diffed here only after the first eoc; before it, that eoc does
					// the merge.
					if (isSubscribed == true) {
						updateEvents(listings.getEvents());
					}
					// Runs for every listings message, so the digest is stored even before
					// subscription and later messages compare against it.
					checkSettingsChanged(isSubscribed);
				} catch (Exception e) {
					e.printStackTrace();
					ELog.d(TAG, "internal error " + (e != null ? e.getMessage() : ""));
				}
				break;
			default:
				observer.onMessageReceived(message);
				break;
		}
	}

	/**
	 * Diffs stored against incoming events with contains, so Event.equals decides identity: new
	 * ones are appended and published, known ones updated in place, missing ones removed, and
	 * removed subscribed ones marked FINISHED. The parameter shadows the field, so this.events is
	 * the stored list.
	 */
	private void updateEvents(List<Event> events) {
		for (Event event: events) {
			if (!this.events.contains(event)) {
				this.events.add(event);
				ELog.d(TAG, "onEventPublished event=" + event.getName());
				observer.onEventPublished(event);
			} else {
				this.updateEvent(event);
			}
		}
		// Removals are collected first, since removing from this.events while iterating it would
		// throw ConcurrentModificationException.
		List<Event> eventsToUnsubscribe = new ArrayList<>();
		for (Event event : this.events) {
			if (!events.contains(event)) {
				eventsToUnsubscribe.add(event);
			}
		}
		this.events.removeAll(eventsToUnsubscribe);
		for (Event event : eventsToUnsubscribe) {
			if (event.isSubscribed()) {
				event.setState(Event.State.FINISHED);
			}
		}
	}

	/**
	 * Expects findEventById to find the stored event matched by contains. Digest and subscription
	 * are read before update so they hold the stored event's prior values.
	 */
	private void updateEvent(Event updateEvent) {
		Event event = findEventById(updateEvent.getId());
		boolean itemsChanged = !updateEvent.getDigest().equals(event.getDigest());
		boolean isSubscribed = event.isSubscribed();
		event.update(updateEvent);
		if (isSubscribed && itemsChanged) {
			// markUpdated runs only when the state still matches the started flag, started with
			// ACTIVE or not started with UPCOMING; a FINISHED event is never marked.
			Event.State currentState = event.isStarted() ? Event.State.ACTIVE : Event.State.UPCOMING;
			if (event.getState() == currentState) {
				event.markUpdated();
			}
		}
	}

	/**
	 * Maps the JSON "type" field to an element class and deserialises with the shared Gson; a
	 * missing type field throws, an unlisted type returns null.
	 */
	static class ElementFactory {
		private static Element createElement(JsonObject jsonData) {
			Element element = null;
			String type = jsonData.get("type").getAsString();
			if (type.equals("rpoll")) {
				element = Enmasse.getGson().fromJson(jsonData, RegularPoll.class);
			} else if (type.equals("prediction")) {
				element = Enmasse.getGson().fromJson(jsonData, Prediction.class);
			} else if (type.equals("trivia")) {
				element = Enmasse.getGson().fromJson(jsonData, Trivia.class);
			} else if (type.equals("data")) {
				element = Enmasse.getGson().fromJson(jsonData, Data.class);
			} else if (type.equals("powerbar")) {
				element = Enmasse.getGson().fromJson(jsonData, Powerbar.class);
			} else if (type.equals("cpoll")) {
				element = Enmasse.getGson().fromJson(jsonData, CombiPoll.class);
			} else if (type.equals("emo")) {
				element = Enmasse.getGson().fromJson(jsonData, EmotingPoll.class);
			} else if (type.equals("dpoll")) {
				element = Enmasse.getGson().fromJson(jsonData, SwingPoll.class);
			} else if (type.equals("poll")) {
				element = Enmasse.getGson().fromJson(jsonData, FlexiPoll.class);
			}
			return element;
		}
	}

	/**
	 * Applies a poll event to the event owning the poll's channel: "p" adds the poll, while "fb",
	 * "reveal" and "stop" act on the existing poll found by id.
	 */
	private void handlePollMessage(String action, Poll poll) {
		if (action == "p") {
			findEventByChannel(poll.getChannel()).addEnmassePoll(poll);
		} else if (action == "fb") {
			PollActions.revealResults(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()));
		} else if (action == "reveal") {
			PollActions.revealCorrectOption(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()), poll.getCorrectOption());
		} else if (action == "stop") {
			PollActions.stopPoll(findEventByChannel(poll.getChannel()).findPollById(poll.getPollId()));
		}
	}

	/**
	 * Each action checks the runtime type, so only types that support it change and others are
	 * ignored.
	 */
	static class PollActions {

		/**
		 * Null-checked, so a poll id with no match is ignored.
		 */
		private static void revealResults(BasePoll pollArg) {
			if (pollArg != null) {
				pollArg.revealResults();
			}
		}

		/**
		 * Only Prediction and Trivia have a correct option; each reveals it and moves to
		 * Quiz.State.Revealed.
		 */
		public static void revealCorrectOption(BasePoll pollArg, int correctOption) {
			if (pollArg instanceof Prediction) {
				Prediction prediction = (Prediction) pollArg;
				prediction.revealCorrectOption(correctOption);
				prediction.setState(Quiz.State.Revealed);
			} else if (pollArg instanceof Trivia) {
				Trivia trivia = (Trivia) pollArg;
				trivia.revealCorrectOption(correctOption);
				trivia.setState(Quiz.State.Revealed);
			}
		}

		/**
		 * Each poll family has its own state enum, so the Stopped constant is picked per type;
		 * EmotingPoll and SwingPoll share Diametric.State.
		 */
		public static void stopPoll(BasePoll pollArg) {
			if (pollArg instanceof RegularPoll) {
				((RegularPoll) pollArg).setState(RegularPoll.State.Stopped);
			} else if (pollArg instanceof Prediction) {
				((Prediction) pollArg).setState(Quiz.State.Stopped);
			} else if (pollArg instanceof Trivia) {
				((Trivia) pollArg).setState(Quiz.State.Stopped);
			} else if (pollArg instanceof Powerbar) {
				((Powerbar) pollArg).setState(Powerbar.State.Stopped);
			} else if (pollArg instanceof CombiPoll) {
				((CombiPoll) pollArg).setState(CombiPoll.State.Stopped);
			} else if (pollArg instanceof EmotingPoll) {
				((EmotingPoll) pollArg).setState(Diametric.State.Stopped);
			} else if (pollArg instanceof SwingPoll) {
				((SwingPoll) pollArg).setState(Diametric.State.Stopped);
			}
		}
	}

	/**
	 * Linear scan by id; null when absent.
	 */
	public Event findEventById(String eventId) {
		for (Event event : events) {
			if (event.getId().equals(eventId)) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Matches the whole channel name, so a channel such as "p-" plus an id matches the event with
	 * that id; the first match in list order wins.
	 */
	public Event findEventByChannel(String channelArg) {
		for (Event event : events) {
			if (channelArg.equals(ChannelPrefix.LIVE + event.getId())
					|| channelArg.equals(ChannelPrefix.POLL + event.getId())) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Bridge from the Enmasse connection: only a first init subscribes to the listings channel,
	 * and every message or poll event is queued rather than handled here.
	 */
	private EnmasseObserver enmasseObserver = new EnmasseObserver() {
		@Override
		public void onInit(boolean reinit) {
			ELog.d(TAG, "onEnmasseInit reinit=" + reinit);
			if (reinit == false) {
				// Literal "l-" equals ChannelPrefix.LISTINGS.
				Enmasse.getInstance().subscribe("l-" + projectUuid);
			}
		}
		@Override
		public void onScheduleReinit(long backoff) {
			// Backoff is divided by 1000 for the log, e.g. 2500 prints "2.5s".
			ELog.d(TAG, "onEnmasseScheduleReinit backoff=" + String.format("%.1fs", backoff/1000.0f));
			observer.onScheduleReinit(backoff);
		}
		@Override
		public void onMessageReceived(Message message) {
			ELog.d(TAG, "onEnmasseMessageReceived " + message);
			enqueueMessage(message);
		}
		@Override
		public void onPollCreated(final Poll poll) {
			ELog.d(TAG, "onEnmassePollCreated poll=" + poll.getPollId());
			enqueuePollMessage("p", poll);
			// The callback captures the same Poll, so later stop, reveal and results events reach
			// handlePollMessage with its channel and id.
			poll.registerCallback(new Poll.Callback() {
				@Override
				public void onStopped() {
					enqueuePollMessage("stop", poll);
				}
				@Override
				public void onRevealed() {
					enqueuePollMessage("reveal", poll);
				}
				@Override
				public void onVotesBreakdown() {
					enqueuePollMessage("fb", poll);
				}
			});
		}
	};

	@Override
	public void setWssSupport(boolean wssSupport) {
		Enmasse.getInstance().setWssSupport(wssSupport);
	}

	@Override
	public void setCacheDir(String cacheArg) {
		Enmasse.getInstance().setCacheDir(cacheArg);
	}

	@Override
	public void setProject(String hostArg, String projectUuidArg) {
		ELog.d(TAG, "setProject " + hostArg + " " + projectUuidArg);
		host = hostArg;
		projectUuid = projectUuidArg;
	}

	@Override
	public void loadSettings(ResultCallback loadSettingsCallback) {
		Project.loadSettings(loadSettingsCallback);
	}

	@Override
	public void open(LViSObserver lvisObserver) {
		this.observer = lvisObserver;
		delayQueue.registerTickObserver(tickObserver);
		delayQueue.start();
		String enmasseUrl = "https://" + host + "/config/enmasse.json";
		Enmasse.getInstance().open(enmasseUrl, enmasseObserver);
	}

	public String getCacheDirPath() {
		return Enmasse.getInstance().getCacheDirPath();
	}

	/**
	 * Null until the first listings message.
	 */
	public Project getProject() {
		return listings != null ? listings.getProject() : null;
	}

	public String getProjectUuid() {
		return projectUuid;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Returns the field itself, so the list changes as messages are processed and close empties
	 * it.
	 */
	@Override
	public List<Event> getAllEvents() {
		return events;
	}

	@Override
	public long getServerTime() {
		return Enmasse.getInstance().getServerTime();
	}

	@Override
	public void setDelay(int delayInMilisInt) {
		delayQueue.setDelay(delayInMilisInt);
	}

	/**
	 * Only an unsubscribed event with empty history loads history: its timeline is replayed as
	 * snapshots, then the event subscribes and callback succeeds when the subscription observer
	 * fires. Any other event gets onSuccess at once with no subscribe call.
	 */
	@Override
	public void subscribe(final Event event, final ResultCallback callback) {
		ELog.d(TAG, "subscribe event=" + event.getName());
		if (!event.isSubscribed() && event.getHistory().size() <= 0) {
			event.loadHistory(new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					sendHistorySnapshots((History) object, false);
					event.subscribe(new Observer() {
						@Override
						public void update(Observable observable, Object o) {
							ELog.d(TAG, "event=" + event.getName() + " subscribed");
							callback.onSuccess(null);
						}
					});
				}
				@Override
				public void onFailed(String reason) {
					ELog.d(TAG, "event=" + event.getName() + " failed to subscribe reason=" + reason);
					callback.onFailed(reason);
				}
			});
		} else {
			callback.onSuccess(null);
		}
	}

	@Override
	public void unsubscribe(Event event) {
		ELog.d(TAG, "unsubscribe event=" + event.getName());
		event.unsubscribe();
	}

	/**
	 * Each timeline entry is rebuilt as an element, serialised again with an isReloaded flag and
	 * sent as a "snapshot" on the event's live channel through adaptSnapshot, so processMessage
	 * handles it like a live snapshot; null history does nothing.
	 */
	private void sendHistorySnapshots(History history, boolean isReloaded) {
		if (history != null) {
			ELog.d(TAG, "event=" + history.getConfig().getName() + " setHistory snapshotsCount=" + history.getTimeline().size());
			for (JsonObject jsonData : history.getTimeline()) {
				Element element = ElementFactory.createElement(jsonData);
				JsonObject jsonBody = Enmasse.getGson().toJsonTree(element).getAsJsonObject();
				jsonBody.addProperty("isReloaded", isReloaded);
				Message message = new Message.Builder()
						.header(ChannelPrefix.LIVE + history.getConfig().getId(), "snapshot")
						.body(jsonBody.toString())
						.build();
				DelayMessage delayMessage = new DelayMessage(message);
				delayQueue.adaptSnapshot(delayMessage);
			}
		}
	}

	/**
	 * Clears events, stops the queue, shuts down the executor, closes the connection and drops the
	 * singleton; static host and projectUuid stay set for the next instance.
	 */
	@Override
	public void close() {
		ELog.d(TAG, "close");
		events.clear();
		delayQueue.stop();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		Enmasse.getInstance().close();
		instance = null;
	}

	public JsonObject getAssets() {
		return listings != null ? listings.getAssets() : null;
	}

	/**
	 * Carries the language chosen on the old project onto the newly parsed one; a null language
	 * keeps the parsed value.
	 */
	private void ifLanguageSaved(String language) {
		if (language != null && listings.getProject() != null) {
			listings.getProject().setCurrentLanguage(language);
		}
	}

	/**
	 * Compares the project's settings digest with the stored one; e.g. stored "a", new "b" while
	 * subscribed fires onSettingsChanged, then "b" is stored. A null digest returns before storage
	 * is touched.
	 */
	private void checkSettingsChanged(boolean isSubscribed) {
		String settingsDigest = getProject().getAppSettingsDigest();
		if (settingsDigest == null) {
			return;
		}
		String oldSettingsDigest = LocalStorage.readString("key_settings_digest");
		boolean appSettingsChanged = !settingsDigest.equals(oldSettingsDigest);
		if (isSubscribed == true && appSettingsChanged) {
			ELog.d(TAG, "onSettingsChanged");
			observer.onSettingsChanged();
		}
		LocalStorage.writeString("key_settings_digest", settingsDigest);

	}

	// On every queue tick, derives the state of subscribed events from the server time.
	private Observer tickObserver = new Observer() {

		// Server time is divided by 1000 before comparing with getStartAt and getEndAt; e.g. start
		// 100, end 200 and started gives ACTIVE at 150 and FINISHED at 200, while not started
		// gives UPCOMING whatever the time.
		@Override public void update(Observable observable, Object data) {
			long ts = LViS.getInstance().getServerTime() / 1000;
			for (Event event : events) {
				if (event.isSubscribed()) {
					if (event.isStarted() && ts >= event.getStartAt()) {
						if (ts < event.getEndAt()) {
							event.setState(Event.State.ACTIVE);
						} else {
							event.setState(Event.State.FINISHED);
						}
					} else {
						event.setState(Event.State.UPCOMING);
					}
					// After its state is set, a subscribed event that is not prolonged is
					// unsubscribed on this tick.
					if (!event.isProlonged()) {
						unsubscribe(event);
					}
				}
			}
		};
	};


}
