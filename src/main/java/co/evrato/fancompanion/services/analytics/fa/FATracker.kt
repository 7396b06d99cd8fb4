/*
 * The Firebase Analytics tracker that Analytics creates: FirebaseAnalyticsTracker for this context.
 */
package co.evrato.fancompanion.services.analytics.fa

import android.content.Context

class FATracker(context: Context) : FirebaseAnalyticsTracker(context)
