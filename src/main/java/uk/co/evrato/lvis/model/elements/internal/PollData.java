/*
 * Holds a poll element's data object. Field names are the snake_case keys of that object, and the
 * getters expose them in camel case. Question and options stay raw JSON elements. Only the correct
 * option, results and results per source have setters, so only they can change after the object is
 * filled.
 */
package uk.co.evrato.lvis.model.elements.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * The "data" object of a poll element; id is the EnMasse poll id. Results are filled on the
 * client from the poll's counters.
 */
public class PollData {

	private long id;
	public JsonElement question;
	public JsonElement options;
	private String state;
	private String reveal_results_mode;
	private boolean requires_validated_user;
	/**
	 * Starts at -1 rather than 0, because 0 is a valid 0-based option index.
	 */
	private int correct_option = -1;
	private int min_options_per_vote;
	private int max_options_per_vote;
	private int max_votes_per_option;
	private int max_votes_per_user;
	private int fade;
	/**
	 * These stay null unless the data carries them or setResults and setResultsPerSource fill
	 * them.
	 */
	private JsonArray results;
	private JsonArray results_per_source;

	public long getId() {
		return id;
	}

	public JsonElement getQuestion() {
		return question;
	}

	public JsonElement getOptions() {
		return options;
	}

	public String getState() {
		return state;
	}

	public String getRevealResultsMode() {
		return reveal_results_mode;
	}

	public boolean isRequiresValidatedUser() {
		return requires_validated_user;
	}

	public int getCorrectOption() {
		return correct_option;
	}

	public void setCorrectOption(int correctOption) {
		this.correct_option = correctOption;
	}

	public int getMinOptionsPerVote() {
		return min_options_per_vote;
	}

	public int getMaxOptionsPerVote() {
		return max_options_per_vote;
	}

	public int getMaxVotesPerOption() {
		return max_votes_per_option;
	}

	public int getMaxVotesPerUser() {
		return max_votes_per_user;
	}

	public int getFade() {
		return fade;
	}

	public JsonArray getResults() {
		return results;
	}

	public void setResults(JsonArray results) {
		this.results = results;
	}

	public JsonArray getResultsPerSource() {
		return results_per_source;
	}

	public void setResultsPerSource(JsonArray resultsPerSource) {
		this.results_per_source = resultsPerSource;
	}
}
