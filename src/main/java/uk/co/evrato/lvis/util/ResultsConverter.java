package uk.co.evrato.lvis.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Turns the vote counters of an EnMasse poll (one per option id, in the poll's option order) into
 * the results an element shows.
 */
public final class ResultsConverter {

	/** Diametric polls ("emo", "dpoll") pack option and strength 1..5 into one option id. */
	private static final int STRENGTHS = 5;

	private ResultsConverter() {}

	/**
	 * Counts per option; for diametric polls one array of counts per strength for each option.
	 * Null counters give null.
	 */
	public static JsonArray countersToResults(String type, int[] counters) {
		if (counters == null) {
			return null;
		}
		boolean diametric = "emo".equals(type) || "dpoll".equals(type);
		JsonArray results = new JsonArray();
		JsonArray option = null;
		for (int i = 0; i < counters.length; i++) {
			if (!diametric) {
				results.add(counters[i]);
				continue;
			}
			if (i % STRENGTHS == 0) {
				option = new JsonArray();
				results.add(option);
			}
			option.add(counters[i]);
		}
		return results;
	}

	/** One {source, voters, results} object per source; null counters give null. */
	public static JsonArray countersPerSourceToResultsPerSource(String type, Map<String, int[]> countersPerSource, Map<String, Integer> votersPerSource) {
		if (countersPerSource == null) {
			return null;
		}
		JsonArray results = new JsonArray();
		for (Map.Entry<String, int[]> entry : countersPerSource.entrySet()) {
			JsonObject source = new JsonObject();
			source.addProperty("source", entry.getKey());
			source.addProperty("voters", votersPerSource != null ? votersPerSource.get(entry.getKey()) : null);
			source.add("results", countersToResults(type, entry.getValue()));
			results.add(source);
		}
		return results;
	}
}
