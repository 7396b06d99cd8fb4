package uk.co.evrato.lvis.model.elements.interfaces;

/**
 * A poll that takes several options per vote, each with its own number of votes.
 */
public interface MultiVotable {

	int getMaxNumberOfVotes();

	/** Votes optionVotes[i] times for optionIndexes[i] (0-based); false when the vote is invalid. */
	boolean vote(int[] optionIndexes, int[] optionVotes);
}
