/*
 * Maps the app's generic analytics category, action and label strings to the CPT screen type,
 * event name, element type and element name that go into a payload.
 */
package co.evrato.fancompanion.services.analytics.cpt

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object CPTAnalyticsAdaptor : AnalyticsTrackingAdaptor() {
    /**
     * Only ad clicks and the two buzzer actions yield an element type. Any other pair gives null,
     * and the payload then leaves out the element only if its name and destination are null too.
     */
    fun getElementTypeByCategoryAndAction(category: String, action: String): String? =
            when {
                category == "Ad Banner" && action == "Click" -> CPTTracker.ElementType.AD
                category == "Ad" && action == "Click" -> CPTTracker.ElementType.AD
                category == "Buzzer" && action == "Click" -> CPTTracker.ElementType.BUTTON
                category == "Buzzer" && action == "Skin change" -> CPTTracker.ElementType.BUTTON
                else -> null
            }

    /**
     * A buzzer click takes the caller's label as the name, so the result may be null. Buzzer plus
     * Skin change gives the fixed default buzzer load name.
     */
    fun getElementNameByCategoryAndAction(category: String, action: String, label: String?): String? =
            when {
                category == "Buzzer" && action == "Click" -> label
                category == "Buzzer" && action == "Skin change" -> CPTTracker.ElementName.DEFAULT_BUZZER_LOAD
                else -> null
            }

    /**
     * Unknown categories pass through unchanged, so Gallery stays Gallery as the screen type.
     */
    fun getScreenTypeByCategory(category: String): String =
            when (category) {
                "Ad Banner" -> CPTTracker.ScreenType.AD_BANNER
                "Ad" -> CPTTracker.ScreenType.AD_BANNER
                "Buzzer" -> CPTTracker.ScreenType.BUZZER
                else -> category
            }

    /**
     * Unknown actions pass through unchanged as the event name.
     */
    fun getEventByAction(action: String): String =
            when (action) {
                "Click" -> CPTTracker.EventName.ELEMENT_INTERACT
                "Skin change" -> CPTTracker.EventName.ELEMENT_INTERACT_LOAD
                "Impression" -> CPTTracker.EventName.SCREEN_LOAD
                else -> action
            }

    /**
     * An expression when with no else must cover every Action value, and each one listed maps to
     * the element click event.
     */
    override fun stringValue(action: Analytics.Action): String =
            when (action) {
                Analytics.Action.CLICK -> CPTTracker.EventName.ELEMENT_INTERACT
                Analytics.Action.AD_CLICK_REGISTER -> CPTTracker.EventName.ELEMENT_INTERACT
                Analytics.Action.AD_CLICK_NOT_OPEN -> CPTTracker.EventName.ELEMENT_INTERACT
                Analytics.Action.AD_CLICK_THANKS -> CPTTracker.EventName.ELEMENT_INTERACT
            }
}
