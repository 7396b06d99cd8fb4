/*
 * Power-level poll that accepts a single value from MIN_POWER to MAX_POWER, sends it to the poll
 * service and stores it locally unchanged. State changes and incoming results are reported through
 * its callback. getState latches to Stopped once the backing data says stopped, and the fade value
 * comes straight from that data.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.interfaces.Fadeable;

public class Powerbar extends BasePoll implements Fadeable {

	public static final int MIN_POWER = 1;
	public static final int MAX_POWER = 10;

	private State mState = State.Started;
	private Callback mCallback;

	public interface Callback {
		void onStateChanged(State state);

		void onResults();
	}

	public enum State {
		Started,
		Stopped
	}

	public void setState(State state) {
		ELog.d(TAG, "Powerbar=" + id + " setState " + state);
		mState = state;
		if (mCallback != null)
			mCallback.onStateChanged(mState);
	}

	public void registerCallback(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onResults() {
		ELog.d(TAG, "Powerbar=" + id + " onResults results=" + getResults());
		if (mCallback != null)
			mCallback.onResults();
	}

	public State getState() {
		if (data.getState() != null && data.getState().equals("stopped"))
			mState = State.Stopped;
		return mState;
	}

	public boolean isStopped() {
		return getState() == State.Stopped;
	}

	@Override public int getFade() {
		return data.getFade();
	}

	public boolean vote(int power) {
		ELog.d(TAG, "Powerbar=" + id + " vote power=" + power);

		if (power < MIN_POWER || power > MAX_POWER) {
			ELog.d(TAG, "Powerbar=" + id + " incorrect vote options");
			System.out.println("Powerbar=" + id + " incorrect vote options");
			return false;
		}

		// The power itself is used as the option index, so 7 sends and stores {7}; no onVote
		// callback is made.
		int[] optionIndexes = new int[]{power};

		enmasseVote(optionIndexes);
		saveVote(optionIndexes);

		return true;
	}

}
