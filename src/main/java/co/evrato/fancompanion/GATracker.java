/*
 * Defines the tracker that carries the app's screen events, plus the fixed label strings those
 * events use. RMApplication.onCreate builds one instance from the ga_trackingId string resource
 * and stores it in the static globalTracker field, so code that reads that field before the
 * application's onCreate has run sees null. Category and Action only hold String constants; the
 * sending itself is inherited from mercury's GoogleAnalyticsTracker.
 */
package co.evrato.fancompanion;

import android.content.Context;

import co.evrato.mercury.analytics.GoogleAnalyticsTracker;

/**
 * The app's Google Analytics tracker (RMApplication.globalTracker): mercury's tracker for the
 * app's tracking id, with the event categories and actions that the screens report.
 */
public class GATracker extends GoogleAnalyticsTracker {

    /**
     * Adds nothing to the superclass: the context and tracking id go straight to
     * GoogleAnalyticsTracker, so which property receives the events depends only on the id passed
     * in.
     */
    public GATracker(Context context, String trackingId) {
        super(context, trackingId);
    }

    /**
     * Event category labels. Each value is the exact text sent, so renaming a constant changes no
     * event, but editing its string changes the category recorded by every event that uses it.
     */
    public static class Category {
        public static final String AD = "Ad";
        public static final String AD_BANNER = "Ad Banner";
        public static final String AD_SCROLL = "Ad scroller";
        public static final String ARTICLE = "Article";
        public static final String AUTOPLAY_VIDEO = "Autoplay video";
        public static final String CONTESTANT_FILTERS = "Contestant filters";
        public static final String FILTER = "Filter";
        public static final String GALLERY = "Gallery";
        public static final String GET_THE_LOOK = "Get the look";
        public static final String GRID = "Grid";
        public static final String HEADER_AD = "Header ad";
        public static final String LIVE = "Live";
        public static final String MORE = "More";
        public static final String MPU = "MPU";
        public static final String MQQ = "MQQ";
        public static final String NAV = "Nav";
        public static final String PLAYLIST = "Playlist";
        public static final String PROMO_TILE = "Promo tile";
        public static final String REPORT_PROBLEM = "Report a problem";
        public static final String SELFIE_FILTERS = "Selfie Filters";
        public static final String SSTO = "SSTO";
        public static final String TOP_NAV = "Top Nav";
        public static final String TRACK = "Track";
        public static final String VIDEO = "Video";
        public static final String VOTE = "Vote";
        public static final String WIN = "Win";
        public static final String XPLORE = "Xplore";
    }

    /**
     * Action labels. LIVE, MORE, VOTE and WIN repeat names and text from Category but are separate
     * constants, so changing one leaves the other as it was.
     */
    public static class Action {
        public static final String ABOUT = "About";
        public static final String CLICK = "Click";
        public static final String CLOSE_CLICK = "Close click";
        public static final String DISCOVER = "Discover";
        public static final String ERROR = "Error";
        public static final String IMPRESSION = "Impression";
        public static final String LATEST = "Latest";
        public static final String LIVE = "Live";
        public static final String MORE = "More";
        public static final String MUTE = "Mute";
        public static final String PLAY = "Play";
        public static final String SHARE = "Share";
        public static final String SUBMIT = "Submit";
        public static final String UNMUTE = "Unmute";
        /**
         * Four progress marks in steps of 25 percent, ending at the full length of the video.
         */
        public static final String VIDEO_25_PERCENT = "Video 25%";
        public static final String VIDEO_50_PERCENT = "Video 50%";
        public static final String VIDEO_75_PERCENT = "Video 75%";
        public static final String VIDEO_100_PERCENT = "Video 100%";
        public static final String VIEW = "View";
        public static final String VOTE = "Vote";
        public static final String VOTING_HELP = "Voting help";
        public static final String WIN = "Win";
    }
}
