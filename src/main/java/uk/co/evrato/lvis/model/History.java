/*
 * Holds a history document as Gson fills it: a version, an Event config and a timeline of raw JSON
 * objects.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.List;

public class History {

	private int version;
	private Event config;
	private List<JsonObject> timeline;

	public List<JsonObject> getTimeline() {
		return timeline;
	}

	public Event getConfig() {
		return config;
	}

	public int getVersion() {
		return version;
	}
}
