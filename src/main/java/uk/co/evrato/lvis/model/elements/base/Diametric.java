/*
 * Base for polls where the user picks one option and a strength from MIN_STRENGTH to MAX_STRENGTH,
 * folded into a single index that is sent with weight 1 and stored locally. State changes, votes
 * and results are reported through the registered callback, and results are passed on as soon as
 * they arrive.
 */
package uk.co.evrato.lvis.model.elements.base;

import uk.co.evrato.enmasse.util.ELog;

public abstract class Diametric extends BasePoll {

	protected static final int MIN_STRENGTH = 1;
	protected static final int MAX_STRENGTH = 5;

	protected State mState = State.Started;
	protected Callback mCallback;

	public interface Callback {
		void onStateChanged(State state);

		void onVote();

		void onResults();
	}

	public enum State {
		Started,
		Stopped
	}

	public void setState(State state) {
		ELog.d(TAG, "Diametric=" + id + " setState " + state);
		mState = state;
		if (mCallback != null)
			mCallback.onStateChanged(mState);
	}

	public void registerCallback(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onResults() {
		ELog.d(TAG, "Diametric=" + id + " onResults results=" + getResults());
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

	public boolean vote(int option, int strength) {
		ELog.d(TAG, "Diametric=" + id + " vote option=" + option + " strength=" + strength);

		if (option < 0 || option >= getOptions().getAsJsonArray().size() || strength < MIN_STRENGTH || strength > MAX_STRENGTH) {
			ELog.d(TAG, "Diametric=" + id + " incorrect vote options");
			System.out.println("Diametric=" + id + " incorrect vote options");
			return false;
		}

		// Each option owns a block of MAX_STRENGTH values: option 0 maps to 1 through 5, and
		// option 2 with strength 3 maps to 2*5+3 = 13, so no two pairs collide.
		int[] optionIndexes = new int[]{option * MAX_STRENGTH + strength};

		enmasseVote(optionIndexes);
		saveVote(optionIndexes);

		ELog.d(TAG, "Diametric=" + id + " onVote");
		if (mCallback != null)
			mCallback.onVote();

		return true;
	}

}
