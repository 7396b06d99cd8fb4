/*
 * Holds one discover entry's fields. topics starts as an empty list, while tags stays null until
 * assigned.
 */
package co.evrato.fancompanion.model;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.Event;

public class DiscoverElement {

    public long elementId;
    public String contentType;
    public String title;
    public String heroImageUrl;
    public List<String> tags;
    public String eventId;
    public Event event;
    public List<String> topics = new ArrayList<>();
}
