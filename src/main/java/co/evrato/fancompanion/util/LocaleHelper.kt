/*
 * Formats timestamps given in seconds as day and short month name. One SimpleDateFormat is created
 * lazily and reused for every call.
 */
package co.evrato.fancompanion.util

import co.evrato.mercury.tools.DateTimeTools
import java.text.SimpleDateFormat
import java.util.Locale

object LocaleHelper {

    private var dateFormat: SimpleDateFormat? = null

    // formats the timestamp with a date format in the device's current language
    @JvmStatic
    fun getFormattedDate(timestampSeconds: Long): String {
        return DateTimeTools.getFormattedDate(obtainDateFormat(), timestampSeconds)
    }

    private fun createDateFormat(): SimpleDateFormat {
        // With an English default locale, 5 March renders as "05 Mar".
        return SimpleDateFormat("dd MMM", Locale.getDefault())
    }

    // we don't need to create this object every time, so create it once, and ignore the rest of the times
    private fun obtainDateFormat(): SimpleDateFormat =
        dateFormat ?: createDateFormat().also {
            dateFormat = it
        }

}
