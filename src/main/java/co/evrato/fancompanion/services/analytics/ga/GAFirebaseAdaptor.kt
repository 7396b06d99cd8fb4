/*
 * Maps shared Analytics.Action values to GATracker action strings, so generic tracking calls
 * report under GA naming.
 */
package co.evrato.fancompanion.services.analytics.ga

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object GAFirebaseAdaptor: AnalyticsTrackingAdaptor() {
    override fun stringValue(action: Analytics.Action): String {
        // The when is an expression, so it must cover every Analytics.Action value; a new action
        // needs a branch here.
        return when(action) {
            Analytics.Action.CLICK -> GATracker.Action.CLICK

            // Ad only
            Analytics.Action.AD_CLICK_REGISTER -> GATracker.Action.AD_CLICK_REGISTER
            Analytics.Action.AD_CLICK_NOT_OPEN -> GATracker.Action.AD_CLICK_NOT_OPEN
            Analytics.Action.AD_CLICK_THANKS -> GATracker.Action.AD_CLICK_THANKS
        }
    }
}
