/*
 * Models one live event: its schedule and metadata, the Enmasse polls and LViS elements received
 * for it, and one registered Callback that hears of state changes and of elements being published,
 * updated or revoked. Elements arrive live through addLvisElement and addEnmassePoll, or from a
 * snapshot through addSnapshotElement and reloadSnapshotElement. A poll element is announced only
 * once its matching Enmasse Poll is also held, whichever arrives first. Element callbacks stay
 * silent until both channel flags are set; subscribe() joins the "l-" and "p-" channels, and the
 * flags are set through setSubToLiveChannel and setSubToPollChannel.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.ResultCallback;

public class Event {

	private String digest;
	private String id;
	private String name;
	/**
	 * Read in the same units as server time divided by 1000 in isProlonged and loadHistory.
	 */
	private long start_at;
	private String start_at_iso;
	private long end_at;
	private String end_at_iso;
	/**
	 * Added to end_at in isProlonged; update() does not copy it.
	 */
	private int extra_time;

	private boolean started;
	private boolean on_hold;
	private String image_url;
	private JsonObject custom_fields;

	/**
	 * Both subscription flags must be true before any element callback fires.
	 */
	private boolean isSubToPollChannel;
	private boolean isSubToLiveChannel;

	private List<Poll> enmassePolls = new ArrayList<>();
	private List<Element> lvisElements = new ArrayList<>();
	private Callback mCallback;
	/**
	 * Subtracted from start_at in loadHistory and from end_at in isProlonged, which moves both
	 * boundaries earlier.
	 */
	private int adaptDelay;
	/**
	 * Null until the first setState, and null again after clear().
	 */
	private State state;
	/**
	 * Observer given to subscribe(); it is notified with null arguments once both channel flags
	 * are true.
	 */
	private Observer subscriptionCallback;

	public enum State {
		UPCOMING,
		ACTIVE,
		FINISHED
	}

	/**
	 * Only one callback is held, so a second registration replaces the first.
	 */
	public void registerCallback(Callback callback) {
		mCallback = callback;
	}

	public interface Callback {
		void onStateChanged(State state);
		void onElementPublished(Element element);
		void onElementUpdated(Element element);
		void onElementRevoked(Element element);
		void onUpdated();
	}

	/**
	 * Each call that leaves both flags true notifies the observer, so setting true again repeats
	 * the notification.
	 */
	public void setSubToPollChannel(boolean isSubToPollChannel) {
		this.isSubToPollChannel = isSubToPollChannel;
		if (isSubscribed() && subscriptionCallback != null) {
			subscriptionCallback.update(null, null);
		}
	}

	public void setSubToLiveChannel(boolean isSubToLiveChannel) {
		this.isSubToLiveChannel = isSubToLiveChannel;
		if (isSubscribed() && subscriptionCallback != null) {
			subscriptionCallback.update(null, null);
		}
	}

	public boolean isSubscribed() {
		return isSubToPollChannel && isSubToLiveChannel;
	}

	public void setState(Event.State state) {
		// Skipping an unchanged state means the callback only ever sees transitions.
		if (this.state == state) {
			return;
		}

		this.state = state;

		ELog.d(LViS.TAG, "event=" + name + " onStateChanged " + state);

		if (mCallback != null) {
			mCallback.onStateChanged(state);
		}
	}

	public void markUpdated() {
		ELog.d(LViS.TAG, "event=" + name + " onUpdated");

		if (mCallback != null) {
			mCallback.onUpdated();
		}
	}

	public void setStartAt(long timestamp) {
		this.start_at = timestamp;
	}

	public void setStartAtIso(String iso) {
		this.start_at_iso = iso;
	}

	public void setEndAt(long timestamp) {
		this.end_at = timestamp;
	}

	public void setEndAtIso(String iso) {
		this.end_at_iso = iso;
	}

	// PUBLIC GETERS

	/** Gets event id */
	public String getId() {
		return id;
	}

	/** Returns event name */
	public String getName() {
		return name;
	}

	/** Returns event start time */
	public long getStartAt() {
		return start_at;
	}

	/** Returns event start time in ISO format */
	public String getStartAtIso() {
		return start_at_iso;
	}

	/** Returns event end time */
	public long getEndAt() {
		return end_at;
	}

	/** Returns event end time in ISO format */
	public String getEndAtIso() {
		return end_at_iso;
	}

	/** Returns extra time */
	public int getExtraTime() {
		return extra_time;
	}

	/** Returns whether event is started */
	public boolean isStarted() {
		return started;
	}

	/** Returns whether event is still running, extra time included */
	public boolean isProlonged() {
		// For example, with end_at 1000, adaptDelay 10 and extra_time 60, this is true while
		// server time / 1000 is below 1050.
		return LViS.getInstance().getServerTime() / 1000 < getEndAt() - getAdaptDelay() + getExtraTime();
	}

	public boolean isOnHold() {
		return on_hold;
	}

	/** Returns event image url */
	public String getImageUrl() {
		return Misc.fixUrl(image_url);
	}

	/** Returns custom fields for the current language */
	public JsonObject getCustomFields() {
		// If the project language lookup throws, the "all" key is used instead.
		String language = "all";
		try {
			language = LViS.getInstance().getProject().getCurrentLanguage();
		} catch (Exception e) {}

		return custom_fields.get(language).getAsJsonObject();
	}

	public String getDigest() {
		return digest;
	}

	public Event.State getState() {
		return state;
	}

	// SETTERS

	public void addEnmassePoll(Poll poll) {
		// Matching uses Poll.equals, and a held entry is replaced by the new instance so that
		// later lookups find it.
		final boolean exists = enmassePolls.contains(poll);

		if (!exists) {
			enmassePolls.add(poll);
		}
		else {
			enmassePolls.set(enmassePolls.indexOf(poll), poll);
		}

		// handlePoll fires nothing unless a BasePoll with the same Enmasse id is already held.
		handlePoll(poll.getPollId(), exists);
	}

	public void addLvisElement(Element lvisElement) {
		final boolean exists = lvisElements.contains(lvisElement);

		if (!exists) {
			lvisElements.add(lvisElement);
		}
		else {
			Element updatingElement = lvisElements.get(lvisElements.indexOf(lvisElement));
			// Updates that are equal or older are dropped: with a stored updatedAt of 100, an
			// incoming 100 is ignored and 101 is merged.
			if (updatingElement.getUpdatedAt() >= lvisElement.getUpdatedAt()) {
				ELog.d(LViS.TAG, "element=" + lvisElement.getId() + " ignore update");
				return;
			}

			// The stored instance is merged in place, but the callbacks below are passed the
			// incoming object.
			updatingElement.update(lvisElement);
		}

		// Poll elements go through handlePoll, so they are announced only when their Enmasse Poll
		// is also present.
		if (lvisElement instanceof BasePoll) {
			handlePoll(((BasePoll)lvisElement).getEnmasseId(), exists);
		}
		else {
			if (!exists) {
				fireElementCreatedCallback(lvisElement);
			}
			else {
				fireElementUpdatedCallback(lvisElement);
			}
		}
	}

	/**
	 * Appends with no duplicate check and no callbacks; each BasePoll is bound at once to a new
	 * Poll that carries its Enmasse id.
	 */
	public void addSnapshotElement(Element element) {
		if (element instanceof BasePoll) {
			BasePoll poll = (BasePoll) element;
			Poll enmassePoll = new Poll(poll.getEnmasseId());
			enmassePolls.add(enmassePoll);
			poll.setEnmassePoll(enmassePoll);
		}

		lvisElements.add(element);
	}

	/**
	 * Unlike addSnapshotElement, this accepts elements that are already held: a new one fires a
	 * created callback, and a held one is merged and fires an updated callback only if it is
	 * strictly newer.
	 */
	public void reloadSnapshotElement(Element element) {
		if (element instanceof BasePoll) {
			BasePoll poll = (BasePoll) element;
			Poll enmassePoll = new Poll(poll.getEnmasseId());
			enmassePolls.add(enmassePoll);
			poll.setEnmassePoll(enmassePoll);
		}

		if (!lvisElements.contains(element)) {
			lvisElements.add(element);
			fireElementCreatedCallback(element);
		}
		else {
			Element existing = lvisElements.get(lvisElements.indexOf(element));
			if (element.getUpdatedAt() > existing.getUpdatedAt()) {
				existing.update(element);
				fireElementUpdatedCallback(element);
			}
		}
	}

	public void removeLvisElement(long elementId) {
		// An unknown id is a no-op; the revoke callback fires only after the element has been
		// removed.
		Element element = findElementById(elementId);
		if (element != null) {
			lvisElements.remove(element);
			fireElementRevokedCallback(element);
		}
	}

	/**
	 * Binds the Poll to the BasePoll that has the same Enmasse id. updateEnmasseOnly picks the
	 * updated callback over the created one, so the created callback fires when whichever of the
	 * pair arrives second is new.
	 */
	private void handlePoll(long enmasseId, boolean updateEnmasseOnly) {
		Poll poll = findEnmassePollById(enmasseId);
		BasePoll element = findPollById(enmasseId);
		if (element != null && poll != null) {
			element.setEnmassePoll(poll);

			if (!updateEnmasseOnly) {
				fireElementCreatedCallback(element);
			}
			else {
				fireElementUpdatedCallback(element);
			}
		}
	}

	/**
	 * Returns a new list that leaves out uninitialized polls, ordered by publishedAt and then by
	 * id.
	 */
	public List<Element> getHistory() {
		List<Element> history = new ArrayList<>();

		for (Element element : lvisElements) {
			if (element instanceof BasePoll && !((BasePoll)element).isInitialized()) {
				continue;
			}
			history.add(element);
		}

		Collections.sort(history, new Comparator<Element>() {
			@Override
			public int compare(Element left, Element right) {
				if (left.getPublishedAt() == right.getPublishedAt()) {
					// Ties on publishedAt are ordered by ascending id, with the difference cast to
					// int.
					return (int) (left.getId() - right.getId());
				}
				else {
					return (int) (left.getPublishedAt() - right.getPublishedAt());
				}
			}
		});

		return history;
	}

	private Poll findEnmassePollById(long id) {
		for (Poll poll : enmassePolls) {
			if (poll.getPollId() == id) {
				return poll;
			}
		}

		return null;
	}

	/** Gets poll by enmasse id */
	public BasePoll findPollById(long id) {
		// Linear scan that returns the first match, or null.
		for (Element element : lvisElements) {
			if (element instanceof BasePoll) {
				BasePoll poll = (BasePoll) element;
				if (poll.getEnmasseId() == id)
					return poll;
			}
		}

		return null;
	}

	public Element findElementById(long id) {
		for (Element element : lvisElements) {
			if (element.getId() == id) {
				return element;
			}
		}

		return null;
	}

	private void fireElementCreatedCallback(Element element) {
		// Callbacks that arrive while not subscribed are dropped rather than queued, so elements
		// added before subscription are never reported later.
		if (!isSubscribed()) {
			return;
		}

		ELog.d(LViS.TAG, "event=" + name + " onElementPublished " + element.getClass().getSimpleName() + "=" + element.getId());
		if (mCallback != null) {
			mCallback.onElementPublished(element);
		}
	}

	private void fireElementUpdatedCallback(Element element) {
		if (!isSubscribed()) {
			return;
		}

		ELog.d(LViS.TAG, "event=" + name + " onElementUpdated " + element.getClass().getSimpleName() + "=" + element.getId());
		if (mCallback != null) {
			mCallback.onElementUpdated(element);
		}
	}

	private void fireElementRevokedCallback(Element element) {
		if (!isSubscribed()) {
			return;
		}

		ELog.d(LViS.TAG, "event=" + name + " onElementRevoked " + element.getClass().getSimpleName() + "=" + element.getId());
		if (mCallback != null) {
			mCallback.onElementRevoked(element);
		}
	}

	/**
	 * Copies the descriptive fields only; id, extra_time, adaptDelay, state, channel flags, lists
	 * and callbacks stay unchanged.
	 */
	public void update(Event event) {
		this.name = event.name;
		this.start_at = event.start_at;
		this.start_at_iso = event.start_at_iso;
		this.end_at = event.end_at;
		this.end_at_iso = event.end_at_iso;
		this.started = event.started;
		this.on_hold = event.on_hold;
		this.image_url = event.image_url;
		this.custom_fields = event.custom_fields;
		this.digest = event.digest;
	}

	/**
	 * Keeps the callback, observer and adaptDelay; only the flags, state and collections are
	 * reset.
	 */
	public void clear() {
		isSubToPollChannel = false;
		isSubToLiveChannel = false;
		state = null;
		enmassePolls.clear();
		lvisElements.clear();
	}

	public int getAdaptDelay() {
		return adaptDelay;
	}

	public void setAdaptDelay(int adaptDelay) {
		this.adaptDelay = adaptDelay;
	}

	/**
	 * Static helper with a private constructor, used only by loadHistory below.
	 */
	static class HistoryLoader {

		private static final int LOAD_HISTORY_TIMEOUT_MILLIS = 5000;

		private HistoryLoader() {}

		private static void loadHistory(final Event event, final ResultCallback callback) {
			// The path uses the first two characters of the id, so the id needs at least two
			// characters; for example, id "ab12" gives /events/ab/ab12/history.json.
			final String url = "https://" + LViS.getInstance().getHost() + "/events/"
					+ event.getId().substring(0, 2) + "/" + event.getId() + "/history.json";

			ELog.d(LViS.TAG, "event=" + event.getName() + " loadHistory url=" + url);

			// The fetch runs on the shared executor, so the callback is invoked on that thread,
			// not the caller's.
			LViS.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					loadHistory(url, callback);
				}
			});
		}

		private static void loadHistory(String url, ResultCallback callback) {
			try {
				String json = uk.co.evrato.enmasse.util.Misc.httpGet(url, LOAD_HISTORY_TIMEOUT_MILLIS);
				ELog.d(LViS.TAG, "historyLoaded json=" + json);

				// The JSON is parsed into History with Enmasse's Gson; any exception, including a
				// network one, is reported through onFailed with its message.
				callback.onSuccess(Enmasse.getGson().fromJson(json, History.class));
			}
			catch (Exception e) {
				e.printStackTrace();
				callback.onFailed(e.getMessage());
			}
		}
	}

	public void loadHistory(ResultCallback callback) {
		int LOAD_HISTORY_THRESHOLD_IN_SECONDS = LViS.getInstance().getProject().getHistoryIgnore();
		// For example, start_at 1000, adaptDelay 10 and history_ignore 30 give 1020, and history
		// loads once server time / 1000 exceeds 1020.
		int historyTs = (int) getStartAt() - getAdaptDelay() + LOAD_HISTORY_THRESHOLD_IN_SECONDS;
		boolean needToLoadHistory = LViS.getInstance().getServerTime() / 1000 > historyTs;

		ELog.d(LViS.TAG, "event=" + getName() + " needToLoadHistory=" + needToLoadHistory);

		if (needToLoadHistory) {
			HistoryLoader.loadHistory(this, callback);
		}
		else {
			// Before the threshold the callback gets null synchronously, on the caller's thread.
			callback.onSuccess(null);
		}
	}

	public void subscribe(Observer observer) {
		// When the event is no longer running, the observer is notified at once and is not stored.
		final boolean needToSubscribe = isProlonged();
		ELog.d(LViS.TAG, "event=" + getName() + " needToSubscribe=" + needToSubscribe);

		if (needToSubscribe) {
			this.subscriptionCallback = observer;
			// The channel flags are set elsewhere through the setSubTo* methods, and those calls
			// trigger the stored observer.
			Enmasse.getInstance().subscribe("l-" + getId());
			Enmasse.getInstance().subscribe("p-" + getId());
		}
		else {
			observer.update(null, null);
		}
	}

	public void unsubscribe() {
		Enmasse.getInstance().unsubscribe("l-" + getId());
		Enmasse.getInstance().unsubscribe("p-" + getId());
		// After leaving both channels, clear() drops the flags, state and all held elements and
		// polls.
		clear();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Event event = (Event) o;

		// Identity depends only on id, which must be non-null; hashCode agrees with this.
		return id.equals(event.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
