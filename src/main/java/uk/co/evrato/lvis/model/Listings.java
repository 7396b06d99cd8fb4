/*
 * Groups a project, its events and an assets JSON object, with a subscription flag that callers
 * set.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Listings {

	private Project project;
	private List<Event> events;
	private JsonObject assets;

	private boolean isSubscribed;

	public Project getProject() {
		return project;
	}

	public List<Event> getEvents() {
		if (events != null) {
			// Each call sorts the held list itself in place by ascending start_at, for example 200
			// before 500; a null list stays null.
			Collections.sort(events, new Comparator<Event>() {
				@Override
				public int compare(Event event, Event fresherEvent) {
					return (int) (event.getStartAt() - fresherEvent.getStartAt());
				}
			});
		}
		return events;
	}

	public JsonObject getAssets() {
		return assets;
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
}
