package co.evrato.fancompanion.lvis;

import android.text.TextUtils;

import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

/**
 * Helper class that simplifies usage of the LViS library
 */
public class LViSBridge {

    public class EventType {
        public static final String LATEST = "latest";
        public static final String LIVE = "live";
        public static final String LATEST_24_PLUS = "latest_24_plus";
        public static final String VOTE = "vote";
    }

    public class ContentType {
        public static final String LIVE_PLAY = "live_play";
        public static final String LIVE_PLAY_RESULTS = "live_play_results";

        public static final String POLL = "poll";
        public static final String VOTE = "vote";
        public static final String COMPOSITE_VOTE = "composite-vote";
        public static final String SWIPER = "swiper";
        public static final String SWINGOMETER = "swingometer";
        public static final String RANKING_POLL = "ranking-poll";
        public static final String RATER = "rater";
        public static final String RATER_2 = "rater-2";
        public static final String VIDEO = "video";
        public static final String INSTAGRAM = "sinstagram";
        public static final String GALLERY = "image_gallery";
        public static final String ARTICLE = "article";
        public static final String QUIZ = "quiz";
        public static final String MULTI_QUIZ = "multiquiz";
        public static final String MPU = "mpu";
        public static final String PROMO = "promo";
        public static final String SSTO = "ssto";
        public static final String AD_SCROLLER = "ad_scroller";
        public static final String PROMO_TILE = "promo_tile";
        public static final String SHOW_TWEET = "stweet";
        public static final String EMOTE_A_LONG = "emote_a_long";
        public static final String SIXTH_SENSE_AUDITIONS = "sixth-sense-auditions";
        public static final String SIXTH_SENSE_SEMI = "sixth-sense-semi";
        public static final String AUDITION_GAME = "audition_game";
        public static final String WEB_VIEW = "web_view";
        public static final String VOTE_TRIGGER = "vote_trigger";



    }

    public class CellType {
        public static final String HERO = "hero";
    }



    /**
     * @param e Target event
     * @return true if event type is latest
     */
    public static boolean isLatestEvent(Event e) {
        // The event-type checks return false when the custom fields are null or lack event_type,
        // but throw if the value is not a string primitive.
        return e.getCustomFields() != null && e.getCustomFields().has("event_type") && e.getCustomFields().get("event_type").getAsString().equals(EventType.LATEST);
    }

    /**
     * @param e Target event
     * @return true if event type is live
     */
    public static boolean isLiveEvent(Event e) {
        return e.getCustomFields() != null && e.getCustomFields().has("event_type") && e.getCustomFields().get("event_type").getAsString().equals(EventType.LIVE);
    }

    public static boolean isLatest24PlusEvent(Event e) {
        return e.getCustomFields() != null && e.getCustomFields().has("event_type") && e.getCustomFields().get("event_type").getAsString().equals(EventType.LATEST_24_PLUS);
    }

    /**
     * @param e Target event
     * @return true if event type is vote
     */
    public static boolean isVoteEvent(Event e) {
        return e.getCustomFields() != null && e.getCustomFields().has("event_type") && e.getCustomFields().get("event_type").getAsString().equals(EventType.VOTE);
    }

    /**
     * @param e Target event
     * @return ids of the topics listed in the event's "topics" custom field, none without it
     */
    public static List<String> getEventTopics(Event e) {
        return getTopics(e.getCustomFields());
    }

    private static List<String> getTopics(JsonObject customFields) {
        List<String> topics = new ArrayList<>();
        if (customFields != null && customFields.has("topics")) {
            for (JsonElement topic : customFields.getAsJsonArray("topics")) {
                topics.add(topic.getAsString());
            }
        }
        return topics;
    }

    /**
     * @param e Target element
     * @return true if content type of element is live_play_results
     */
    public static boolean isLivePlayResults(Element e) {
        // Calls equals on the content type itself, so a Data element with a null content type
        // throws here. The VIDEO check compares the other way round and returns false instead.
        return e instanceof Data && ((Data) e).getContentType().equals(ContentType.LIVE_PLAY_RESULTS);
    }

    /**
     * @param e Target element
     * @return <code>true</code> if content type of element is live_play
     */
    public static boolean isLivePlayElement(Element e) {
        return e instanceof BasePoll && ((BasePoll) e).getContentType().equals(ContentType.LIVE_PLAY);
    }

    /**
     * @param e Target element
     * @return <code>true</code> if content type of element is video
     */
    public static boolean isVideoElement(Element e) {
        return e instanceof Data && ContentType.VIDEO.equals(((Data) e).getContentType());
    }

    /**
     * @param e Target element
     * @return <code>true</code> if content type of element is image_gallery
     */
    public static boolean isGalleryElement(Element e) {
        return e instanceof Data && ((Data) e).getContentType().equals(ContentType.GALLERY);
    }

    /**
     * @param e Target element
     * @return <code>true</code> if content type of element is article
     */
    public static boolean isArticleElement(Element e) {
        return e instanceof Data && ((Data) e).getContentType().equals(ContentType.ARTICLE);
    }

    /**
     * @param e Target data element
     * @return <code>true</code> if the element's is_profile custom field is true
     */
    public static boolean isProfileElement(Data e) {
        if (e.getCustomFields() != null && e.getCustomFields().has("is_profile")) {
            return e.getCustomFields().get("is_profile").getAsBoolean();
        }
        return false;
    }

    /**
     * @param node Target element
     * @return <code>true</code> if content type of element is show tweet
     */
    public static boolean isShowTweetElement(Element node) {
        return (node instanceof Data && ContentType.SHOW_TWEET.equals(((Data) node).getContentType()));
    }

    /**
     * @param node Target element
     * @return <code>true</code> if content type of element is instagram
     */
    public static boolean isInstagramElement(Element node) {
        return (node instanceof Data && ContentType.INSTAGRAM.equals(((Data) node).getContentType()));
    }

    /**
     * @param e Target element
     * @return true if element is Poll type
     */
    public static boolean isPollElement(Element e) {
        // The poll, quiz and rater checks require a RegularPoll. A FlexiPoll with the same content
        // type does not match.
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.POLL);
    }

    /**
     * @param node Target element
     * @return true if element is Vote type
     */
    public static boolean isVoteElement(Element node) {
        return (node instanceof FlexiPoll && ContentType.VOTE.equals(((FlexiPoll) node).getContentType()));
    }

    /**
     * @param node Target element
     * @return true if element is Composite Vote type
     */
    public static boolean isCompositeVoteElement(Element node) {
        return (node instanceof FlexiPoll && ContentType.COMPOSITE_VOTE.equals(((FlexiPoll) node).getContentType()));
    }

    /**
     * @param node Target element
     * @return true if element is a Data element that opens and closes the vote (vote_trigger type)
     */
    public static boolean isVoteTriggerElement(Element node) {
        return (node instanceof Data && ContentType.VOTE_TRIGGER.equals(((Data) node).getContentType()));
    }

    /**
     * @param e Target element
     * @return true if element is audition_game type
     */
    public static boolean isAuditionGameElement(Element e) {
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.AUDITION_GAME);
    }

    /**
     * @param e Target element
     * @return true if element is Quiz type
     */
    public static boolean isQuizElement(Element e) {
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.QUIZ);
    }

    /**
     * @param element Target element
     * @return true if element is Multi Quiz type
     */
    public static boolean isMultiQuestionQuiz(Element element) {
        return element instanceof RegularPoll
                && ((RegularPoll) element).getContentType().equals(ContentType.MULTI_QUIZ);
    }

    /**
     * @param e Target element
     * @return true if element is a Prediction
     */
    public static boolean isPredictionElement(Element e) {
        // Matches any Prediction, whatever its content type, including elements that
        // isSixthSenseAuditionsElement also matches.
        return e instanceof Prediction;
    }

    /**
     * @param e Target element
     * @return true if element is Rater type
     */
    public static boolean isRaterElement(Element e) {
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.RATER);
    }


    public static boolean isRater2Element(Element e) {
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.RATER_2);
    }

    public static boolean isSwiperElement(Element e) {
        return e instanceof RegularPoll && ((RegularPoll) e).getContentType().equals(ContentType.SWIPER);
    }

    public static boolean isSixthSenseAuditionsElement(Element element) {
        return element instanceof Prediction && ((Prediction) element).getContentType().equals(ContentType.SIXTH_SENSE_AUDITIONS);
    }

    public static boolean isSixthSenseSemiElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll) element).getContentType().equals(ContentType.SIXTH_SENSE_SEMI);
    }

    public static boolean isSwingometerElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll) element).getContentType().equals(ContentType.SWINGOMETER);
    }

    public static boolean isRankingPollElement(Element element) {
        return element instanceof RegularPoll && ((RegularPoll) element).getContentType().equals(ContentType.RANKING_POLL);
    }

    public static boolean isMPUElement(Element node) {
        return (node instanceof Data && ContentType.MPU.equals(((Data) node).getContentType()));
    }

    public static boolean isSSTOElement(Element node) {
        return node instanceof Data && ((Data) node).getContentType().equals(ContentType.SSTO);
    }

    public static boolean isSSTOPromoElement(Element node) {
        if (isSSTOElement(node)) {
            Data data = (Data) node;
            // Unlike the other custom-field checks, this one does not check for null custom
            // fields.
            return data.getCustomFields().has("type") && data.getCustomFields().get("type").getAsString().equals("promo");
        }
        return false;
    }

    public static boolean isAdScrollerElement(Element node) {
        return (node instanceof Data && ContentType.AD_SCROLLER.equals(((Data) node).getContentType()));
    }

    public static boolean isPromoElement(Element e) {
        return (e instanceof Data && ContentType.PROMO.equals(((Data) e).getContentType()));
    }

    public static boolean isPromoTileElement(Element node) {
        return (node instanceof Data && ContentType.PROMO_TILE.equals(((Data) node).getContentType()));
    }

    /**
     * Matches the web_view content type.
     */
    public static boolean isGTLElement(Element node) {
        return (node instanceof Data && ContentType.WEB_VIEW.equals(((Data) node).getContentType()));
    }

    public static boolean isEmoteAlongElement(Element node) {
        return (node instanceof RegularPoll && ((RegularPoll) node).getContentType().equals(ContentType.EMOTE_A_LONG));
    }

    public static class Parser {

        /**
         * @param element Target element
         * @param field   Field name
         * @return Question custom field value
         */
        public static String getQuestionField(Element element, String field) {
            // Non-poll elements yield "". This also throws if the question is not a JSON object.
            if (!(element instanceof BasePoll)) {
                return "";
            }

            BasePoll poll = (BasePoll) element;
            if (poll.getQuestion().getAsJsonObject().has(field)) {
                return poll.getQuestion().getAsJsonObject().get(field).getAsString();
            }

            return "";
        }

        /**
         * @param element   Target element
         * @param fieldName Field name
         * @return element's custom field value
         */
        public static String getCustomField(Element element, String fieldName) {
            // The cast to Frame throws ClassCastException for any element that is not a Frame. A
            // null element returns "".
            if (element != null && ((Frame) element).getCustomFields() != null && ((Frame) element).getCustomFields().has(fieldName)) {
                return ((Frame) element).getCustomFields().get(fieldName).getAsString();
            }
            return "";
        }

        /**
         * @param element Target element
         * @return Question image url ( poll question )
         */
        public static String getQuestionImageUrl(Element element) {
            // An absent url field passes "" to fixUrl.
            return UrlTools.fixUrl(getQuestionField(element, "url"));
        }

        /**
         * @param element Target element
         * @return Question image text ( poll question )
         */
        public static String getQuestionImageText(Element element) {
            return getQuestionField(element, "text");
        }

        /**
         * @param e Target element
         * @return Data video url
         */
        public static String getDataVideoUrl(Element e) {
            return getCustomField(e, "video_url");
        }

        /**
         * @param e Target element
         * @return if video should not have ads
         */
        public static boolean getDataVideoNoads(Element e) {
            // Only the exact string "true" counts as true. "TRUE", "1" or an absent field give
            // false.
            return String.valueOf(true).equals(getCustomField(e, "noads"));
        }

        /**
         * @param e Target element
         * @return Brightcove video id of a video element
         */
        public static String getBrightcoveVideoId(Element e) {
            return getCustomField(e, "brightcove_video_id");
        }

        /**
         * @param e Target element
         * @return Brightcove reference id of a video element
         */
        public static String getBrightcoveVideoreferenceId(Element e) {
            return getCustomField(e, "brightcove_video_reference");
        }

        /**
         * @param element Target element
         * @return ids of the topics listed in the element's "topics" custom field, none without it
         */
        public static List<String> getElementTopics(Element element) {
            return getTopics(element instanceof Frame ? ((Frame) element).getCustomFields() : null);
        }

        /**
         * @param e Target element
         * @return if video is 360 video
         */
        public static boolean getDataVideo360(Element e) {
            return String.valueOf(true).equals(getCustomField(e, "360_video"));
        }

        /**
         * @param e Target element
         * @return Data title text
         */
        public static String getDataTitleText(Element e) {
            return getCustomField(e, "title_text");
        }

        /**
         * @param e Target element
         * @return Data title image
         */
        public static String getDataTitleImage(Element e) {
            return UrlTools.fixUrl(getCustomField(e, "title_image"));
        }

        /**
         * @param e Target element
         * @return Data deep link
         */
        public static String getDataDeepLink(Element e) {
            return getCustomField(e, "deep_link");
        }

        /**
         * @param element Target element
         * @return Data category
         */
        public static String getDataCategory(Element element) {
            return getCustomField(element, "category");
        }

        /**
         * @param element Target element
         * @return Data available_at
         */
        public static String getDataAvailableAt(Element element) {
            return getCustomField(element, "available_at");
        }

        /**
         * @param element Target element
         * @return true if the caption of an instagram post is placed above
         */
        public static boolean isInstagramContentTextOnTop(Element element) {
            // Only an exact "above" returns true. A missing field compares "" and gives false.
            return getCustomField(element, "caption_position").equals("above");
        }

        /**
         * @param node Target element
         * @return trailing number of the reactions_set field, or -1
         */
        public static int getReactionsSet(Element node) {
            // Takes the trailing number after the last underscore, for example "set_3" gives 3 and
            // "7" gives 7. A non-numeric tail or an empty field gives -1.
            String result = getCustomField(node, "reactions_set");
            if (!TextUtils.isEmpty(result)) {
                String[] strs = result.split("_");
                if (strs.length > 0 && DigitTools.isInteger(strs[strs.length - 1])) {
                    return Integer.valueOf(strs[strs.length - 1]);
                }
            }
            return -1;
        }

        public static String getShortTitle(Element node) {
            return getCustomField(node, "short_title_text");
        }

        public static String getQuestionShortTitle(Element node) {
            return getQuestionField(node, "short_title_text");
        }

        public static String getDataWebUrl(Element node) {
            return getCustomField(node, "web_url");
        }

        public static boolean getDataAdvertorial(Element node) {
            return String.valueOf(true).equals(getCustomField(node, "advertorial"));
        }

        public static String getVideoWarningTitle(Element node) {
            return getCustomField(node, "guidance_warning");
        }

        public static boolean getVideoAutoplay(Element node) {
            return String.valueOf(true).equals(getCustomField(node, "autoplay"));
        }

        public static String getMPUName(Element node) {
            return getCustomField(node, "name");
        }


        public static String getSSTOName(Element node) {
            return getCustomField(node, "name");
        }

        public static String getAdScrollerName(Element node) {
            return getCustomField(node, "name");
        }

        public static String getMPUImageUrl(Element node) {
            return UrlTools.fixUrl(getCustomField(node, "title_image"));
        }

        public static String getSSTOImageUrl(Element node) {
            return UrlTools.fixUrl(getCustomField(node, "title_image"));
        }

        public static String getPromoTileImageUrl(Element node) {
            return UrlTools.fixUrl(getCustomField(node, "title_image"));
        }

        public static String getAdScrollerImageUrl(Element node) {
            return UrlTools.fixUrl(getCustomField(node, "title_image"));
        }

        public static String getPromoTileUrl(Element node) {
            return getCustomField(node, "uri");
        }

        public static String getAdScrollerUrl(Element node) {
            return getCustomField(node, "url");
        }

        public static String getPromoTileLabel(Element node) {
            return getCustomField(node, "label");
        }


        public static String getMPUClickUrl(Element node) {
            return getCustomField(node, "click_url");
        }

        /**
         * @param node Target element
         * @return click target, "external" when not set
         */
        public static String getMPUClickTarget(Element node) {
            // An empty or missing click_target defaults to "external".
            String val = getCustomField(node, "click_target");

            if (TextUtils.isEmpty(val)) {
                val = "external";
            }

            return val;
        }

        public static String getMPUTrackingUrl(Element node) {
            return getCustomField(node, "tracking_url");
        }


        public static String getSSTOUrl(Element node) {
            return getCustomField(node, "url");
        }

        public static String getGTLUrl(Element node) {
            return getCustomField(node, "url");
        }

        public static String getChromelessUrl(Element node) {
            return getCustomField(node, "chromeless_url");
        }

        /**
         * Throws on non-Data elements. A missing images field yields a new empty array.
         */
        public static JsonArray getDataPics(Element element) {
            Data data = (Data) element;
            if (data.getCustomFields().has("images")) {
                return data.getCustomFields().get("images").getAsJsonArray();
            }
            return new JsonArray();
        }

        public static String getBannerAdTitle(Element node) {
            return getCustomField(node, "banner_title");
        }

        public static String getSwiperAdTitle(Element node) {
            return getCustomField(node, "advert_title");
        }

        /**
         * @param node Target element
         * @return tweet id parsed from the last path segment of tweet_id, or 1 on failure
         */
        public static long getTwitterId(Element node) {
            try {
                String val = ((Data) node).getCustomFields().get("tweet_id").getAsString().trim();

                String[] strs = val.trim().split("/");

                return Long.valueOf(strs[strs.length - 1].replace("L", "").replace("l", "").split("\\?")[0]);
            } catch (Exception e) {
                return 1L;
            }
        }

        public static String getInstagramStatusUrl(Element node) {
            return getCustomField(node, "status_link");
        }

        public static String getInstagramVideoUrl(Element node) {
            return getCustomField(node, "video_url");
        }

        public static String getInstagramTagline(Element node) {
            return getCustomField(node, "tagline");
        }

        public static boolean isSecret(Element node) {
            return String.valueOf(true).equals(getCustomField(node, "secret_mode"));
        }

    }

}
