package uk.co.evrato.lvis.util;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.core.LViS;

/**
 * Replays each message once the delay has passed since its time, in time order, on one thread
 * that also ticks the tick observers every TICK_MILLIS.
 */
public abstract class DelayMessageQueue extends Observable {

	private static final long TICK_MILLIS = 100;

	private final List<DelayMessage> messages = new ArrayList<>();
	private ScheduledExecutorService scheduler;
	private volatile int delay;

	protected abstract void onDelayedMessage(Message message);

	protected abstract void onDelayedPollMessage(String action, Poll poll);

	public void setDelay(int delayMillis) {
		delay = delayMillis;
	}

	public void registerTickObserver(Observer observer) {
		addObserver(observer);
	}

	public synchronized void add(DelayMessage message) {
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getTime() > message.getTime()) {
			i--;
		}
		messages.add(i, message);
	}

	/**
	 * A snapshot of the history counts from its element's published_at (server seconds), so it is
	 * replayed when a live message from that moment would have been.
	 */
	public void adaptSnapshot(DelayMessage message) {
		long publishedAt = new JsonParser().parse(message.getMessage().getBody()).getAsJsonObject().get("published_at").getAsLong();
		long serverShift = LViS.getInstance().getServerTime() - System.currentTimeMillis();
		message.setTime(Math.min(message.getTime(), publishedAt * 1000 - serverShift));
		add(message);
	}

	public synchronized void start() {
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					tick();
				}
			}, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void stop() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		messages.clear();
	}

	private synchronized List<DelayMessage> takeDue() {
		List<DelayMessage> due = new ArrayList<>();
		long now = System.currentTimeMillis();
		while (!messages.isEmpty() && messages.get(0).getTime() + delay <= now) {
			due.add(messages.remove(0));
		}
		return due;
	}

	private void tick() {
		// A failing message must not end the periodic task, which would stop all later ones.
		for (DelayMessage message : takeDue()) {
			try {
				if (message.getMessage() != null) {
					onDelayedMessage(message.getMessage());
				} else {
					onDelayedPollMessage(message.getAction(), message.getPoll());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ELog.d(LViS.TAG, "failed to process delayed message " + e.getMessage());
			}
		}
		try {
			setChanged();
			notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
