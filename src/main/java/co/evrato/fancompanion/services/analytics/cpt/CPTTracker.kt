/*
 * A concrete tracker that adds no behaviour of its own. It groups the string constants that
 * callers and CPTAnalyticsAdaptor pass as event names, screen names and types, element types,
 * names and destinations.
 */
package co.evrato.fancompanion.services.analytics.cpt

import android.content.Context

class CPTTracker(context: Context) : CPTAnalyticsTracker(context) {

    /**
     * The first three are the dotted event names the adaptor emits. The rest are short plain
     * labels.
     */
    object EventName {
        const val ELEMENT_INTERACT = "element.interact.manual.click.elementClick"
        const val ELEMENT_INTERACT_LOAD = "element.interact.manual.click.elementLoad"
        const val SCREEN_LOAD = "screen.load.auto.dataLayer.load"
        const val VOTE = "Vote"
        const val DISCOVER = "Discover"
        const val EXPLORE = "Explore"
        const val LATEST_FEED = "Latest/Feed"
    }

    /**
     * Screen names fill the optional screen name beside the required screen type.
     */
    object ScreenName {
        const val DISCOVER = "discover"
        const val BUZZER_POP_UP = "buzzer_pop_up"
        const val SPLASH = "app.splash.splash"
        const val AGE_GATE_ADULT = "age_gate_adult"
        const val AGE_GATE_UNDERAGE = "age_gate_underage"
        const val MORE_MENU = "more_menu"
        const val VOTING_HISTORY = "voting_history"
        const val REPORT_PROBLEM = "problem_report"
    }

    /**
     * Screen types feed the screenType argument, which every payload carries. Some share text with
     * ScreenName entries, but the two groups are kept apart.
     */
    object ScreenType {
        const val AD_BANNER = "ad_banner"
        const val MPU = "mpu"
        const val AD_SCROLLER = "ad_scroller"
        const val BUZZER = "buzzer"
        const val BUZZER_POP_UP = "buzzer_pop_up"
        const val REACTIONS = "reactions"
        const val TOP_NAV = "top_nav"
        const val NAV = "nav"
        const val SPLASH = "splash_screen"
        const val AUTOPLAY_VIDEO = "autoplay_video"
        const val VOTE = "vote"
        const val SELFIE_FILTERS = "selfie_filters"
        const val GALLERY = "gallery"
        const val ARTICLE = "article"
        const val VIDEO = "video"
        const val HEADER_SPONSOR = "header"
        const val MORE = "more"
        const val DISCOVER = "discover"
        const val PROMO_TILE = "promo_tile"
        const val MORE_VIDEO = "more_video"
        const val EXPLORE = "explore"
        const val AGE_GATE = "age_gate"
        const val GRID = "grid"
        const val VOTING_HISTORY = "voting_history"
        const val REPORT_PROBLEM = "problem_report"
    }

    /**
     * Element types matter only for element events. AD and BUTTON are the ones the adaptor
     * returns.
     */
    object ElementType {
        const val BUTTON = "button"
        const val AD = "ad"
        const val SEE_ALL = "seeAll"
        const val VIDEO = "video"
        const val REACTION = "reaction"
    }

    /**
     * The NAV_ names below already start with this prefix: nav_ plus discover gives nav_discover.
     */
    object ElementNamePrefix {
        const val NAV = "nav_"
    }

    object ElementName {
        const val SELFIE_OPENED = "selfie_opened"
        /**
         * Unlike the other names, this one contains spaces. The adaptor uses it for a buzzer skin
         * change.
         */
        const val DEFAULT_BUZZER_LOAD = "default buzzer load"
        const val NAV_DISCOVER = "nav_discover"
        const val NAV_EXPLORE = "nav_explore"
        const val NAV_LATEST = "nav_latest"
        const val SHARE = "share"
        /**
         * Both reaction names end with an underscore, the same form as a prefix.
         */
        const val SELECT_REACTION = "select_reaction_"
        const val DESELECT_REACTION = "deselect_reaction_"
        const val SELFIE_SAVE = "selfie_save"
        const val SELFIE_FILTER_SELECT = "selfie_filter_select"
        const val SELFIE_SHARE = "selfie_share"
        const val SUBMIT_PROBLEM_REPORT = "submit_problem_report"
    }

    /**
     * Destinations fill the element's destination, and a non-null one alone is enough to attach an
     * element.
     */
    object ElementDestination {
        const val SELFIE = "selfie"
    }
}
