package co.evrato.mercury.videoplayer.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoClicks of a VAST linear ad: where a click goes and the urls that count it.
 */
public class VideoClicks {

    private String clickThrough;
    private List<String> clickTracking = new ArrayList<>();

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
