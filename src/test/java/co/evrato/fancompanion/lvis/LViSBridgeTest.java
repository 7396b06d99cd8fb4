/*
 * Plain JVM tests with no Android runner. Each element is built through the Enmasse Gson from an
 * id, a content type and a raw custom_fields object, then passed to LViSBridge's classifiers or to
 * its Parser getters, which are checked on well-formed, odd and missing fields.
 */
package co.evrato.fancompanion.lvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.evrato.fancompanion.lvis.LViSBridge.Parser;

import org.junit.Test;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * The parsing rules the latest grid picks its cells and binds them with.
 */
public class LViSBridgeTest {

    /**
     * customFields is spliced in raw, so it must be valid JSON; contentType is wrapped in quotes,
     * so a null argument becomes the string "null", not a JSON null.
     */
    private static <T extends Element> T element(Class<T> type, String contentType, String customFields) {
        return Enmasse.getGson().fromJson("{\"id\":1,\"content_type\":\"" + contentType
                + "\",\"custom_fields\":" + customFields + "}", type);
    }

    private static Data data(String contentType, String customFields) {
        return element(Data.class, contentType, customFields);
    }

    @Test
    public void tweetIdIsTheLastPathSegmentWithoutQueryOrLongSuffix() {
        // Expected: surrounding spaces trimmed, the query after ? dropped and only the last path
        // segment parsed.
        assertEquals(1600000000000000001L, Parser.getTwitterId(
                data("stweet", "{\"tweet_id\":\" https://twitter.com/a/status/1600000000000000001?s=20 \"}")));
        // A trailing L is stripped before the number is read.
        assertEquals(42L, Parser.getTwitterId(data("stweet", "{\"tweet_id\":\"42L\"}")));
        // Without a tweet_id the parser falls back to 1.
        assertEquals(1L, Parser.getTwitterId(data("stweet", "{}")));
    }

    @Test
    public void reactionsSetIsTheNumberAfterTheLastUnderscore() {
        assertEquals(3, Parser.getReactionsSet(data("article", "{\"reactions_set\":\"reactions_set_3\"}")));
        assertEquals(7, Parser.getReactionsSet(data("article", "{\"reactions_set\":\"7\"}")));
        // Text after the last underscore that is not a number gives -1, as does a missing field.
        assertEquals(-1, Parser.getReactionsSet(data("article", "{\"reactions_set\":\"set_x\"}")));
        assertEquals(-1, Parser.getReactionsSet(data("article", "{}")));
    }

    @Test
    public void cellKindsFollowElementClassAndContentType() {
        assertTrue(LViSBridge.isPollElement(element(RegularPoll.class, "poll", "{}")));
        // The class decides: a Data element is not a poll even when its content type is poll.
        assertFalse(LViSBridge.isPollElement(data("poll", "{}")));
        assertTrue(LViSBridge.isShowTweetElement(data("stweet", "{}")));
        assertTrue(LViSBridge.isSSTOPromoElement(data("ssto", "{\"type\":\"promo\"}")));
        assertFalse(LViSBridge.isSSTOPromoElement(data("ssto", "{}")));
        // The content type here is the text "null" (see element), which must not count as video.
        assertFalse(LViSBridge.isVideoElement(data(null, "{}")));
    }

    @Test
    public void flagsAndDefaultsOfCustomFields() {
        assertTrue(Parser.getDataVideoNoads(data("video", "{\"noads\":\"true\"}")));
        // Only the exact lowercase "true" sets noads.
        assertFalse(Parser.getDataVideoNoads(data("video", "{\"noads\":\"TRUE\"}")));
        // click_target defaults to "external" when absent.
        assertEquals("external", Parser.getMPUClickTarget(data("mpu", "{}")));
        assertEquals("internal", Parser.getMPUClickTarget(data("mpu", "{\"click_target\":\"internal\"}")));
        assertTrue(Parser.isInstagramContentTextOnTop(data("sinstagram", "{\"caption_position\":\"above\"}")));
        assertFalse(Parser.isInstagramContentTextOnTop(data("sinstagram", "{}")));
    }
}
