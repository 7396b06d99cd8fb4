/*
 * Multiple-choice poll where one vote can spread several counts over several options, within
 * limits read from the poll data. vote checks the arrays, sends shifted indexes with their counts
 * through enmasseVote, saves the unshifted indexes joined with the counts, and then calls onVote.
 * hasResults and onResults withhold results until the reveal mode, the user's vote or a stopped
 * state allows them, or until setForceReveal is called.
 */
package uk.co.evrato.lvis.model.elements;

import java.util.Arrays;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.interfaces.MultiVotable;
import uk.co.evrato.lvis.model.elements.interfaces.Revealable;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.RevealHelper;

public class RegularPoll extends BasePoll implements MultiVotable, Revealable {

	private State mState = State.Started;
	private Callback mCallback;
	private boolean mForceReveal;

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
		ELog.d(TAG, "RegularPoll=" + id + " setState " + state);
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
		ELog.d(TAG, "RegularPoll=" + id + " onResults results=" + getResults() + " revealed=" + revealed);

		if (revealed && mCallback != null)
			mCallback.onResults();
	}

	@Override public String getRevealResultsMode() {
		return data.getRevealResultsMode();
	}

	@Override public boolean areResultsRevealed() {
		// hasUserVoted comes from BasePoll, so any stored vote counts whatever its size.
		return mForceReveal || RevealHelper.areResultsRevealed(getRevealResultsMode(), hasUserVoted(), isStopped());
	}

	@Override public void setForceReveal() {
		mForceReveal = true;
	}

	@Override public boolean hasResults() {
		return super.hasResults() && areResultsRevealed();
	}

	public State getState() {
		// Once the data says stopped, this overrides any Started set by setState on the next read.
		if (data.getState() != null && data.getState().equals("stopped"))
			mState = State.Stopped;
		return mState;
	}

	public boolean isStopped() {
		return getState() == State.Stopped;
	}

	public int getMaxOptionsPerVote() {
		return data.getMaxOptionsPerVote();
	}

	public int getMaxVotesPerOption() {
		return data.getMaxVotesPerOption();
	}

	public int getMinOptionsPerVote() {
		return data.getMinOptionsPerVote();
	}

	@Override public int getMaxNumberOfVotes() {
		return data.getMaxVotesPerUser();
	}

	@Override
	public boolean vote(int[] optionIndexes, int[] optionVotes) {
		ELog.d(TAG, "RegularPoll=" + id + " vote optionIndexes=" + Arrays.toString(optionIndexes) + " optionVotes=" + Arrays.toString(optionVotes));

		// Both arrays must be non-null because their lengths are read first. The number of chosen
		// options must lie between getMinOptionsPerVote and getMaxOptionsPerVote inclusive; with
		// limits 1 and 3, {0,4} passes and {} fails.
		if (optionIndexes.length == optionVotes.length &&
				Misc.areValidIndexes(optionIndexes) &&
				Misc.areValidVotes(optionVotes, getMaxNumberOfVotes()) &&
				(optionIndexes.length >= getMinOptionsPerVote()) &&
				(optionIndexes.length <= getMaxOptionsPerVote())) {

			enmasseVote(Misc.increaseIndexing(optionIndexes), optionVotes);
			saveVote(Misc.concat(optionIndexes, optionVotes));

			ELog.d(TAG, "RegularPoll=" + id + " onVote");
			if (mCallback != null)
				mCallback.onVote();

			return true;

		} else {
			ELog.d(TAG, "RegularPoll=" + id + " incorrect vote options");
			System.out.println("RegularPoll=" + id + " incorrect vote options");
			return false;
		}
	}

}
