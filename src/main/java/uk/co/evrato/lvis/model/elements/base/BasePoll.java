/*
 * Shared base for polls that ties the element's PollData to a live poll-service Poll.
 * setEnmassePoll must be called before voting or revealing, since both use that Poll, and it also
 * loads the vote stored under its poll id. revealResults turns the service counters into JSON
 * results and then hands off to the subclass's onResults.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.lvis.model.elements.internal.PollData;
import uk.co.evrato.lvis.util.ResultsConverter;
import uk.co.evrato.lvis.util.VotesStorage;

public abstract class BasePoll extends Frame {

	protected Poll enmassePoll;
	protected PollData data;
	/**
	 * Cached copy of the stored vote; null means the user has not voted.
	 */
	private int[] votedFor;

	public abstract void onResults();

	public void setEnmassePoll(Poll enmassePoll) {
		this.enmassePoll = enmassePoll;
		votedFor = readVote();
	}

	public long getEnmasseId() {
		return data.getId();
	}

	public boolean isValidatedUserRequired() {
		return data.isRequiresValidatedUser();
	}

	public boolean isFinalBreakdown() {
		return enmassePoll.isFinalBreakdown();
	}

	public boolean isInitialized() {
		return enmassePoll != null;
	}

	public JsonElement getQuestion() {
		return data.getQuestion();
	}

	public JsonElement getOptions() {
		return data.getOptions();
	}

	public void revealResults() {
		data.setResults(ResultsConverter.countersToResults(getType(), enmassePoll.getCounters()));
		data.setResultsPerSource(ResultsConverter.countersPerSourceToResultsPerSource(getType(), enmassePoll.getCountersPerSource(), enmassePoll.getVotersPerSource()));
		onResults();
	}

	public int[] getUserVote() {
		return votedFor;
	}

	public JsonArray getResults() {
		return data.getResults();
	}

	public JsonArray getResultsPerSource() {
		return data.getResultsPerSource();
	}

	public boolean hasResults() {
		return getResults() != null;
	}

	public boolean hasUserVoted() {
		return getUserVote() != null;
	}
	
	// Voting
	protected void enmasseVote(int[] optionIndexes) {
		// The single-argument form sends a weight of 1 for the given indexes.
		enmasseVote(optionIndexes, new int[]{1});
	}

	protected void enmasseVote(int[] optionIndexes, int[] optionVotes) {
		enmassePoll.vote(optionIndexes, optionVotes);
	}

	protected void saveVote(int[] optionIndexes) {
		// Cache and storage are set together, so later reads agree without calling readVote again.
		this.votedFor = optionIndexes;
		VotesStorage.saveVote(enmassePoll.getPollId(), optionIndexes);
	}

	private int[] readVote() {
		return VotesStorage.readVote(enmassePoll.getPollId());
	}

	// Updating
	@Override public void update(Element element) {
		super.update(element);

		// The cast requires the incoming element to be a BasePoll; only question and options are
		// taken from its data.
		PollData newData = ((BasePoll) element).data;
		data.question = newData.question;
		data.options = newData.options;
	}

}
