/*
 * Two-question poll where the second answer is only accepted after the first, and is sent to the
 * poll service folded together with it. vote validates the indexes, encodes them, forwards them
 * through enmasseVote, stores them through saveVote and then notifies the registered callback.
 * hasResults and onResults keep results hidden until areResultsRevealed allows them. That depends
 * on the reveal mode, whether both questions were answered and whether the poll is stopped, unless
 * setForceReveal has been called.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.interfaces.Revealable;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.RevealHelper;

public class CombiPoll extends BasePoll implements Revealable {

	/**
	 * getState switches this to Stopped once the backing data reports stopped, and it stays
	 * Stopped while the data says so.
	 */
	private State mState = State.Started;
	private Callback mCallback;
	/**
	 * Once set, results are revealed whatever the mode; nothing in this class clears it.
	 */
	private boolean mForceReveal;

	private static final int FIRST_QUESTION_INDEX = 0;
	private static final int SECOND_QUESTION_INDEX = 1;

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
		ELog.d(TAG, "CombiPoll=" + id + " setState " + state);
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
		ELog.d(TAG, "CombiPoll=" + id + " onResults results=" + getResults() + " revealed=" + revealed);

		if (revealed && mCallback != null)
			mCallback.onResults();
	}

	@Override public String getRevealResultsMode() {
		return data.getRevealResultsMode();
	}

	@Override public boolean areResultsRevealed() {
		return mForceReveal || RevealHelper.areResultsRevealed(getRevealResultsMode(), hasUserVoted(), isStopped());
	}

	@Override public void setForceReveal() {
		mForceReveal = true;
	}

	@Override public boolean hasResults() {
		return super.hasResults() && areResultsRevealed();
	}

	public State getState() {
		if (data.getState() != null && data.getState().equals("stopped"))
			mState = State.Stopped;
		return mState;
	}

	public boolean isStopped() {
		return getState() == State.Stopped;
	}

	public boolean hasUserVoted() {
		// Every question must have a stored answer; with an empty question array this returns
		// true.
		for (int questionIndex = 0; questionIndex < getQuestion().getAsJsonArray().size(); questionIndex++) {
			if (!hasUserVoted(questionIndex))
				return false;
		}
		return true;
	}

	public boolean hasUserVoted(int questionIndex) {
		// The stored vote grows by one entry per answered question, so {2} counts for question 0
		// only and {2,5} counts for both.
		return getUserVote() != null && getUserVote().length > questionIndex;
	}

	public boolean vote(int questionIndex, int optionIndex) {
		ELog.d(TAG, "CombiPoll=" + id + " vote questionIndex=" + questionIndex + " optionIndex=" + optionIndex);

		if (questionIndex < 0 || questionIndex >= getQuestion().getAsJsonArray().size() ||
				optionIndex < 0 || optionIndex >= getOptions().getAsJsonArray().get(questionIndex).getAsJsonArray().size()) {
			ELog.d(TAG, "CombiPoll=" + id + " incorrect vote options");
			System.out.println("CombiPoll=" + id + " incorrect vote options");
			return false;
		}

		int[] optionIndexes = null;
		int[] currentVote = getUserVote();
		int[] newVote = null;

		if (questionIndex == FIRST_QUESTION_INDEX) {
			// Example: optionIndex 2 sends {3} and stores {2}; voting on the first question again
			// replaces any stored pair with this single entry.
			optionIndexes = new int[]{optionIndex + 1};
			newVote = new int[]{optionIndex};

		} else if (questionIndex == SECOND_QUESTION_INDEX) {
			// The second answer is encoded together with the stored first answer
			if (currentVote != null && currentVote.length == 1) {
				int firstQuestionVoteIndex = currentVote[0] + 1;

				// Example: stored {2} gives firstQuestionVoteIndex 3, so optionIndex 1 sends
				// (1+1)*2+3 = 7 and stores {2, 1*2+3} = {2,5}.
				optionIndexes = new int[]{(optionIndex + 1) * 2 + firstQuestionVoteIndex};
				newVote = Misc.concat(currentVote, new int[]{optionIndex * 2 + firstQuestionVoteIndex});
			} else {
				ELog.d(TAG, "CombiPoll=" + id + " second answer without exactly one stored answer");
				return false;
			}
		}

		// If the second question arrives without exactly one stored answer, the vote is rejected
		// and nothing is sent or saved.
		enmasseVote(optionIndexes);
		saveVote(newVote);

		ELog.d(TAG, "CombiPoll=" + id + " onVote");
		if (mCallback != null)
			mCallback.onVote();

		return true;
	}

}
