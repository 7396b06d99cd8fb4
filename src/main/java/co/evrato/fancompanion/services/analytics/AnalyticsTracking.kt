/*
 * One analytics record for Analytics.track: the GA category, action, label and value (also the
 * Firebase event), the CPT screen, event and element, and the Adobe fields. The companion builds
 * the records that the screens send.
 */
package co.evrato.fancompanion.services.analytics

import co.evrato.fancompanion.services.analytics.cpt.CPTAnalyticsAdaptor
import co.evrato.fancompanion.services.analytics.cpt.CPTTracker
import co.evrato.fancompanion.services.analytics.ga.GAFirebaseAdaptor
import co.evrato.fancompanion.services.analytics.ga.GATracker

/**
 * The label and value are optional. None of the companion builders passes a value, so their
 * records carry a null value.
 */
class AnalyticsTracking(val category: String,
                        val action: String,
                        val label: String? = null,
                        val value: Long? = null) {

    /**
     * The builders set this to a CPT event name: a screen load for an impression, an element
     * interaction for a click.
     */
    var event: String? = null
    var screen_type: String? = null
    var screen_name: String? = null
    var element_type: String? = null
    var element_name: String? = null
    /**
     * None of the builders shown here sets this field, so it stays null unless a caller assigns
     * it.
     */
    var element_destination: String? = null

    /**
     * The Adobe (omniture) fields are all left at their defaults by the companion builders; any
     * caller that needs them sets them on the returned record.
     */
    var omniture_param: String? = null
    /**
     * Unlike the other Adobe fields, this one defaults to false instead of null.
     */
    var omniture_method_state = false
    var omniture_screenname: String? = null
    var omniture_page_type: String? = null
    var omniture_content_selected: String? = null
    var omniture_content_viewed: String? = null
    var omniture_user_action: String? = null

    companion object {

        /**
         * An impression carries no label and no element, only the pop-up screen with a screen-load
         * event.
         */
        @JvmStatic
        fun getBuzzerPopUpView() =
                AnalyticsTracking(GATracker.Category.BUZZER_POP_UP, GATracker.Action.IMPRESSION).apply {
                    screen_type = CPTTracker.ScreenType.BUZZER_POP_UP
                    screen_name = CPTTracker.ScreenName.BUZZER_POP_UP
                    event = CPTTracker.EventName.SCREEN_LOAD
                }

        /**
         * The same label serves as the GA label and as the CPT element name of the button.
         */
        @JvmStatic
        fun getBuzzerPopUpClick(label: String) =
                AnalyticsTracking(GATracker.Category.BUZZER_POP_UP, GATracker.Action.CLICK, label).apply {
                    screen_type = CPTTracker.ScreenType.BUZZER_POP_UP
                    screen_name = CPTTracker.ScreenName.BUZZER_POP_UP
                    event = CPTTracker.EventName.ELEMENT_INTERACT
                    element_type = CPTTracker.ElementType.BUTTON
                    element_name = label
                }

        /**
         * One shared action is turned into the GA action by GAFirebaseAdaptor and into the CPT
         * event by CPTAnalyticsAdaptor. screen_name is not set here, unlike in the buzzer
         * builders.
         */
        @JvmStatic
        fun getAdBannerDynamic(action: Analytics.Action, label: String?) =
                AnalyticsTracking(GATracker.Category.AD_BANNER, GAFirebaseAdaptor.stringValue(action), label).apply {
                    screen_type = CPTTracker.ScreenType.AD_BANNER
                    event = CPTAnalyticsAdaptor.stringValue(action)
                    element_type = CPTTracker.ElementType.AD
                    element_name = label
                }

        /**
         * A null title gives a null GA label and a null CPT element name. No screen_name is set.
         */
        @JvmStatic
        fun getMoreVideoClick(title: String?) =
                AnalyticsTracking(GATracker.Category.MORE_VIDEO, GATracker.Action.CLICK, title).apply {
                    screen_type = CPTTracker.ScreenType.MORE_VIDEO
                    event = CPTTracker.EventName.ELEMENT_INTERACT
                    element_type = CPTTracker.ElementType.VIDEO
                    element_name = title
                }
    }
}
