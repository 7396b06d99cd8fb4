/*
 * Maps the shared Analytics.Action values to the action or event string of one back end.
 */
package co.evrato.fancompanion.services.analytics

abstract class AnalyticsTrackingAdaptor {
    abstract fun stringValue(action: Analytics.Action): String?
}
