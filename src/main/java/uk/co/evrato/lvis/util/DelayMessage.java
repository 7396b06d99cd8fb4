package uk.co.evrato.lvis.util;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;

/**
 * A message or a poll action together with the local time (ms) it counts from.
 */
public class DelayMessage {

	private Message message;
	private String action;
	private Poll poll;
	private long time = System.currentTimeMillis();

	public DelayMessage(Message message) {
		this.message = message;
	}

	public DelayMessage(String action, Poll poll) {
		this.action = action;
		this.poll = poll;
	}

	public Message getMessage() {
		return message;
	}

	public String getAction() {
		return action;
	}

	public Poll getPoll() {
		return poll;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
