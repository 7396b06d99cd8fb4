package co.evrato.fancompanion.model;

import java.util.List;

/**
 * One entry of the discover content list.
 */
public class DiscoverElement {

    public long elementId;
    public String contentType;
    public String title;
    public String heroImageUrl;
    public List<String> tags;
    public String eventId;
}
