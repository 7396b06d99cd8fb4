/*
 * Fetches VAST documents from a local HTTPS ad server and checks what VASTProcessor builds from
 * them. A wrapper is followed to its inline ad, and the impression and start tracking URLs of both
 * are kept, wrapper first. The test also checks the media file DefaultMediaPicker chooses, the
 * click-through and the overlay text. Failures map to VAST error codes: a wrapper whose target
 * cannot be fetched, a document without ads, and text that does not parse.
 */
package co.evrato.mercury.videoplayer.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import co.evrato.mercury.videoplayer.activity.VastTools;
import co.evrato.mercury.videoplayer.vast.model.TRACKING_EVENTS_TYPE;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.processor.VASTProcessor;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;
import co.evrato.mercury.videoplayer.vast.util.HttpTools;

/** VAST documents of the ad server replacement (stubs/ads, started by stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class VASTProcessorTest {

    /**
     * Every expected URL is built from this base, so the served documents must refer to the same
     * host and port.
     */
    private static final String ADS = "https://localhost:8447";

    /**
     * JUnit creates a new instance for each test method, so each test gets its own processor.
     */
    private final VASTProcessor processor = new VASTProcessor(new DefaultMediaPicker(RuntimeEnvironment.getApplication()));

    @Test
    public void followsTheWrapperAndKeepsTheTrackingOfBoth() {
        assertEquals(VASTProcessor.ERROR_NONE, processor.process(HttpTools.httpGetString(ADS + "/vast/sponsor-wrapper.xml")));
        VASTModel model = processor.getModel();

        // The wrapper's impression comes before the one of the ad it wraps.
        assertEquals(Arrays.asList(ADS + "/track/sponsor-wrapper/impression", ADS + "/track/sponsor/impression"), model.getImpressions());
        assertEquals(Arrays.asList(ADS + "/track/sponsor-wrapper/start", ADS + "/track/sponsor/start"),
                model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.start));
        // webm is not played; of the two MP4s the 640x360 one is nearer the screen's size
        assertEquals(ADS + "/media/sponsor.mp4?ms=1000", model.getPickedMediaFileURL());
        assertEquals(ADS + "/landing/sponsor", model.getVideoClicks().getClickThrough());
        assertEquals("sponsor: find out more", VastTools.getOverlayText(model));
    }

    @Test
    public void failuresGiveVastErrorCodesAndNoModel() {
        assertEquals(VASTProcessor.ERROR_WRAPPER_FETCH, processor.process(HttpTools.httpGetString(ADS + "/vast/broken-wrapper.xml")));
        // After a failed process call, the processor holds no model.
        assertNull(processor.getModel());
        assertEquals(VASTProcessor.ERROR_NO_ADS, processor.process(HttpTools.httpGetString(ADS + "/vast/noad.xml")));
        // A document the server does not have yields no parsable XML, so it gets the same parse
        // error as the truncated text on the next line.
        assertEquals(VASTProcessor.ERROR_XML_PARSE, processor.process(HttpTools.httpGetString(ADS + "/vast/missing.xml")));
        assertEquals(VASTProcessor.ERROR_XML_PARSE, processor.process("<VAST><Ad>"));
    }
}
