/*
 * Names the fixed category, action and label strings used for Google Analytics events, on top of
 * the GoogleAnalyticsTracker that sends them. The strings go out unchanged as event fields, so
 * renaming a value splits its reports from earlier data.
 */
package co.evrato.fancompanion.services.analytics.ga

import android.content.Context

class GATracker(context: Context, trackerId: String?) : GoogleAnalyticsTracker(context, trackerId) {

    /**
     * Event categories, mostly named after the screen or component where the event happens.
     */
    object Category {
        const val TOP_NAV = "Top Nav"
        const val AGE_GATE_ADULT = "Age gate adult"
        const val AGE_GATE_UNDERAGE = "Age gate underage"
        const val DISCOVER = "Discover"
        const val REACTIONS = "Reactions"
        const val VOTE = "Vote"
        const val VOTING_HISTORY = "Voting history"
        const val PLAYER_LAYER = "Player Layer"
        const val REPORT_PROBLEM = "Report a problem"
        const val SPLASH = "Splash screen"
        const val NAV = "Nav"
        const val VIDEO = "Video"
        const val AUTOPLAY_VIDEO = "Autoplay video"
        const val ARTICLE = "Article"
        const val GALLERY = "Gallery"
        const val MORE = "More"
        const val GRID = "Grid"
        const val BUZZER = "Buzzer"
        const val EXPLORE = "Explore"
        const val MORE_VIDEO = "More Video"
        const val HEADER_SPONSOR = "Header SPONSOR"
        const val MPU = "MPU"
        const val AD = "Ad"
        const val PROMO_TILE = "Promo tile"
        const val BUZZER_POP_UP = "Buzzer pop up"
        const val SHARE = "Share"
        const val AD_SCROLLER = "Ad scroller"
        const val AD_BANNER = "Ad Banner"
        const val SELFIE_FILTERS = "Selfie Filters"
    }

    /**
     * Event actions; CLICK and the three AD_CLICK values are the ones GAFirebaseAdaptor maps
     * Analytics.Action to.
     */
    object Action {
        const val CLICK = "Click"
        const val SHARE = "Share"
        const val AD_CLICK_REGISTER = "Register"
        const val AD_CLICK_NOT_OPEN = "Closed"
        const val AD_CLICK_THANKS = "Thank you"
        const val VOTE = "Vote"
        const val IMPRESSION = "Impression"
        const val PLAY = "Play"
        const val SAVE = "Save"
        const val SUBMIT = "Submit"
        const val DISCOVER = "Discover"
        const val SCROLL = "Scroll"
        const val LATEST_FEED = "LatestFeed"
        const val EXPLORE = "Explore"
        const val VIEW = "View"
        const val FILTER_SELECTION = "Filter selection"
        const val DESELECTION = "Deselection"
        const val SELECTION = "Selection"
        const val SKIN_CHANGE = "Skin change"
    }

    /**
     * Label prefixes; SEE_ALL ends in an underscore so that text following it stays separated.
     */
    object LabelPrefix {
        const val SEE_ALL = "SeeAll_"
    }
    /**
     * Labels for share events, one per source of the shared link.
     */
    object Label {
        const val SHARED_FROM_MIC = "Link-From-M/IC"
        const val SHARED_FROM_APP = "Link-From-Button"
    }

}
