/*
 * Maps a poll or quiz element type to the Adobe page type reported for it.
 */
package co.evrato.fancompanion.services.analytics.adobe

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object AdobeAnalyticsAdaptor : AnalyticsTrackingAdaptor() {
    override fun stringValue(action: Analytics.Action): String? =
        TODO("not implemented")

    /**
     * Matching is exact and case-sensitive: "swiper" gives "swipe_poll", while "Swiper" or any
     * unknown type gives null.
     */
    fun getPageTypeByElementType(element: String) : String? {
        return when {
            "multiquiz".contentEquals(element) -> {
                AdobeTracker.PageType.MQQ
            }
            "swiper".contentEquals(element) -> {
                AdobeTracker.PageType.SWIPE_POLL
            }
            "poll".contentEquals(element) -> {
                AdobeTracker.PageType.STANDARD_POLL
            }
            else ->  null
        }
    }
}
