/*
 * Holds a tracking event type paired with a string value, with getters, setters and a toString
 * that prints both; either field stays null until it is set.
 */
package co.evrato.mercury.videoplayer.vast.model;

public class Tracking {

    private TRACKING_EVENTS_TYPE event;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TRACKING_EVENTS_TYPE getEvent() {
        return event;
    }

    public void setEvent(TRACKING_EVENTS_TYPE event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "Tracking [event=" + event + ", value=" + value + "]";
    }

}
