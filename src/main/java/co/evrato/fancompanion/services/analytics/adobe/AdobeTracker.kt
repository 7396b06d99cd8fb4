/*
 * Holds the string constants for Adobe tracking: context data keys, page types, screen names, user
 * actions and tracking method names. The tracking behaviour itself is inherited from
 * AdobeAnalyticsTracker.
 */
package co.evrato.fancompanion.services.analytics.adobe

import android.content.Context

class AdobeTracker(context: Context) : AdobeAnalyticsTracker(context) {

    /**
     * These keys name the entries Analytics.trackAdobe puts in each call's context data map.
     */
    object Keys {
        const val SCREEN_NAME = "screenName"
        const val DEVICE_ID = "deviceId"
        const val BRAND_PLATFORM_ID = "brandPlatformId"
        const val PAGE_TYPE = "pageType"
        const val CONTENT_SELECTED = "contentSelected"
        const val CONTENT_VIEWED = "contentViewed"
        const val USER_ACTION = "userAction"
    }

    /**
     * AdobeAnalyticsAdaptor returns MQQ, SWIPE_POLL and STANDARD_POLL for element types such as
     * "multiquiz".
     */
    object PageType {
        const val GALLERY = "gallery"
        const val MQQ = "mqqb"
        const val ARTICLE = "article"
        const val HEADER = "header"
        const val SPLASH = "splashscreen"
        const val SELFIE = "selfieFilter"
        const val VOTE = "vote"
        const val STANDARD_POLL = "standard_poll"
        const val SWIPE_POLL = "swipe_poll"
        const val MORE = "more"
        const val LATEST = "latest"
        const val EXPLORE = "explore"
        const val NAVIGATION = "navigation"
        const val HOME = "home"
    }

    object Content {
        const val SELFIE = "Selfie Filters"
        const val HEADER = "header SPONSOR"
    }

    object UserAction {
        const val VIEW = "view"
        const val VOTE = "vote"
        const val CLICK = "click"
    }

    /**
     * Several names reuse PageType values so they stay equal. But SPLASH differs by case from
     * PageType.SPLASH ("splashScreen" against "splashscreen"), and MORE and LATEST differ too, so
     * these are not interchangeable.
     */
    object ScreenName {
        const val ARTICLE = PageType.ARTICLE
        const val VOTE = PageType.VOTE
        const val GALLERY = PageType.GALLERY
        const val SPLASH = "splashScreen"
        const val SELFIE = "selfieFilter"
        const val HOME = PageType.HOME
        const val MORE = "moreMenu"
        const val LATEST = "latestFeed"
        const val DISCOVER = "discover"
        const val EXPLORE = "explore"
    }

    object TrackingMethodParam {
        const val HEADER = "trackHeader"
        const val HEADER_CLICK = "trackHeaderClick"
        const val NAVIGATION = "trackNavigation"
        const val VIEW = "trackView"
        const val CLICK = "trackClick"
        const val SHARE = "trackShare"
        const val SELFIE = "selfieFilter"
        const val MORE = "moreMenu"
        const val LATEST = "latestFeed"
        const val EXPLORE = "explore"
        const val DISCOVER = "discover"
        const val SPLASH = "splashScreen"
        const val FILTER = "trackFilter"
        const val VOTE = "vote"
        const val SAVE = "trackSave"
    }

    /**
     * These values are the names of the two sending methods of AdobeAnalyticsTracker, trackAction
     * and trackState.
     */
    object TrackingMethod {
        const val ACTION = "trackAction"
        const val STATE = "trackState"
    }

}
