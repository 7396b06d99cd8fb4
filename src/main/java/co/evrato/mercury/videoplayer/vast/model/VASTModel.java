package co.evrato.mercury.videoplayer.vast.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A processed VAST response: one document whose root (VASTS) holds each VAST document of the
 * wrapper chain in order, so impressions, errors, tracking and clicks of every wrapper count
 * together with those of the inline ad. Holds the media file url picked for playback.
 */
public class VASTModel {

    private final Document vastsDocument;
    private String pickedMediaFileURL;

    public VASTModel(Document vastsDocument) {
        this.vastsDocument = vastsDocument;
    }

    public Document getVastsDocument() {
        return vastsDocument;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    public List<String> getImpressions() {
        return texts(vastsDocument.getElementsByTagName("Impression"));
    }

    public List<String> getErrorUrl() {
        return texts(vastsDocument.getElementsByTagName("Error"));
    }

    /**
     * The Tracking urls of the linear creatives by event; events this player does not know are
     * left out.
     */
    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new HashMap<>();
        for (Element linear : elements(vastsDocument.getElementsByTagName("Linear"))) {
            for (Element element : elements(linear.getElementsByTagName("Tracking"))) {
                Tracking tracking = new Tracking();
                try {
                    tracking.setEvent(TRACKING_EVENTS_TYPE.valueOf(element.getAttribute("event")));
                } catch (IllegalArgumentException unknownEvent) {
                    continue;
                }
                tracking.setValue(element.getTextContent().trim());
                List<String> urls = trackingUrls.get(tracking.getEvent());
                if (urls == null) {
                    urls = new ArrayList<>();
                    trackingUrls.put(tracking.getEvent(), urls);
                }
                urls.add(tracking.getValue());
            }
        }
        return trackingUrls;
    }

    /**
     * The click-through of the inline ad (the last one given in the chain) and the click
     * tracking urls of every document.
     */
    public VideoClicks getVideoClicks() {
        VideoClicks videoClicks = new VideoClicks();
        for (Element clicks : elements(vastsDocument.getElementsByTagName("VideoClicks"))) {
            List<String> clickThrough = texts(clicks.getElementsByTagName("ClickThrough"));
            if (!clickThrough.isEmpty()) {
                videoClicks.setClickThrough(clickThrough.get(0));
            }
            videoClicks.getClickTracking().addAll(texts(clicks.getElementsByTagName("ClickTracking")));
        }
        return videoClicks;
    }

    public List<Element> getMediaFiles() {
        return elements(vastsDocument.getElementsByTagName("MediaFile"));
    }

    private static List<Element> elements(NodeList nodes) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static List<String> texts(NodeList nodes) {
        List<String> texts = new ArrayList<>();
        for (Element element : elements(nodes)) {
            String text = element.getTextContent().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }
}
