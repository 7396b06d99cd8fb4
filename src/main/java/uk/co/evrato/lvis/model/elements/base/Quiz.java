/*
 * Quiz poll base that adds a Revealed state and a correct option to the multiple-vote flow.
 * getState follows the backing data, moving to Stopped or Revealed for those strings and keeping
 * the last value otherwise. Results stay hidden until the reveal mode, the user's vote, or the
 * quiz being stopped or revealed allows them, or until setForceReveal is called.
 */
package uk.co.evrato.lvis.model.elements.base;

import java.util.Arrays;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.interfaces.MultiVotable;
import uk.co.evrato.lvis.model.elements.interfaces.Revealable;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.RevealHelper;

public abstract class Quiz extends BasePoll implements MultiVotable, Revealable {

	protected State mState = State.Started;
	protected Callback mCallback;
	private boolean mForceReveal;

	public interface Callback {
		void onStateChanged(State state);

		void onVote();

		void onResults();
	}

	public enum State {
		Started,
		Stopped,
		Revealed
	}

	public void setState(State state) {
		ELog.d(TAG, "Quiz=" + id + " setState " + state);
		mState = state;
		if (mCallback != null)
			mCallback.onStateChanged(mState);
	}

	public void registerCallback(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onResults() {
		boolean revealed = areResultsRevealed();
		ELog.d(TAG, "Quiz=" + id + " onResults results=" + getResults() + " revealed=" + revealed);

		if (revealed && mCallback != null)
			mCallback.onResults();
	}

	@Override public String getRevealResultsMode() {
		return data.getRevealResultsMode();
	}

	@Override public boolean areResultsRevealed() {
		// Stopped and Revealed are both passed to RevealHelper as the closed flag.
		return mForceReveal || RevealHelper.areResultsRevealed(getRevealResultsMode(), hasUserVoted(), isStopped() || isRevealed());
	}

	@Override public void setForceReveal() {
		mForceReveal = true;
	}

	@Override public boolean hasResults() {
		return super.hasResults() && areResultsRevealed();
	}

	public State getState() {
		if (data.getState() != null) {
			switch (data.getState()) {
				case "stopped":
					mState = State.Stopped;
					break;
				case "revealed":
					mState = State.Revealed;
					break;
			}
		}
		return mState;
	}

	public boolean isStopped() {
		return getState() == State.Stopped;
	}

	public boolean isRevealed() {
		return getState() == State.Revealed;
	}

	/**
	 * Stores the index in the data so that getCorrectOption returns it; no range check is made
	 * here.
	 */
	public void revealCorrectOption(int index) {
		data.setCorrectOption(index);
	}

	public int getCorrectOption() {
		return data.getCorrectOption();
	}

	@Override public int getMaxNumberOfVotes() {
		return data.getMaxVotesPerUser();
	}

	@Override
	public boolean vote(int[] optionIndexes, int[] optionVotes) {
		ELog.d(TAG, "Quiz=" + id + " vote optionIndexes=" + Arrays.toString(optionIndexes) + " optionVotes=" + Arrays.toString(optionVotes));

		// Unlike RegularPoll there is no minimum or maximum option count; only equal lengths and
		// the Misc checks apply, and both arrays must be non-null.
		if (optionIndexes.length != optionVotes.length ||
				!Misc.areValidIndexes(optionIndexes) ||
				!Misc.areValidVotes(optionVotes, getMaxNumberOfVotes())) {
			ELog.d(TAG, "Quiz=" + id + " incorrect vote options");
			System.out.println("Quiz=" + id + " incorrect vote options");
			return false;
		}

		// The service gets the Misc.increaseIndexing form of the indexes, while storage keeps the
		// original ones joined with the counts.
		enmasseVote(Misc.increaseIndexing(optionIndexes), optionVotes);
		saveVote(Misc.concat(optionIndexes, optionVotes));

		ELog.d(TAG, "Quiz=" + id + " onVote");

		if (mCallback != null)
			mCallback.onVote();

		return true;
	}

}
