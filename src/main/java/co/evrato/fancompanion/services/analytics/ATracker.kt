/*
 * The common type of the back-end trackers that Analytics holds: Google Analytics, Firebase, CPT
 * and Adobe.
 */
package co.evrato.fancompanion.services.analytics

abstract class ATracker
