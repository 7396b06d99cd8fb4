/*
 * Turns second counts into padded day, hour, minute and second strings, and turns Unix timestamps
 * into fixed date texts. Most pattern formatters are built once and reused across calls. All of
 * them use the UK locale except the promo-tile one, which follows the device locale. Every
 * timestamp method takes seconds and scales them to milliseconds, while isTodayOrAfter takes
 * milliseconds directly.
 */
package co.evrato.mercury.tools

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateTimeTools {

    /**
     * Each field subtracts the larger unit already counted: 90061 seconds gives 1 day, 25 − 24 = 1
     * hour and 1501 − 1500 = 1 minute, printed as "01 01:01".
     */
    fun convertSecondsToDHM(seconds: Long): String =
        String.format(
            "%02d %02d:%02d",
            TimeUnit.SECONDS.toDays(seconds).toInt(),
            TimeUnit.SECONDS.toHours(seconds) - TimeUnit.SECONDS.toDays(seconds).toInt() * 24,
            TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60
        )

    /**
     * Hours are taken modulo a day, so 3725 seconds prints "01 02:05" and a whole day's worth of
     * seconds wraps back to 00.
     */
    fun convertSecondsToHMS(seconds: Long): String =
        String.format(
            "%02d %02d:%02d",
            TimeUnit.SECONDS.toHours(seconds) - TimeUnit.SECONDS.toDays(seconds).toInt() * 24,
            TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60,
            TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.SECONDS.toMinutes(seconds) * 60
        )

    /**
     * Hours are not wrapped at 24, so 90000 seconds gives "25:00:00"; minutes and seconds stay
     * within 0–59.
     */
    @JvmStatic
    fun convertSecondsToHMmSs(seconds: Long): String {
        val s = seconds % 60
        val m = seconds / 60 % 60
        val h = seconds / (60 * 60)
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    private val shortDateFormat =
        SimpleDateFormat("dd MMM", Locale.UK)

    private val dateFormatXfDr: SimpleDateFormat = SimpleDateFormat("dd. MMM", Locale.UK)

    private val promoTileDateFormat =
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    private val debugDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    private val eventDateFormat =
        SimpleDateFormat("d MMMM", Locale.UK)
    private val performanceDateFormat =
        SimpleDateFormat("EEEE, d MMMM yyyy", Locale.UK)

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    @JvmStatic
    fun getFormattedDate(timestampSeconds: Long): String =
        shortDateFormat.format(Date(timestampSeconds * 1000))

    @JvmStatic
    fun getPromoTileDate(): String = promoTileDateFormat.format(Date())

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getFormattedDate(timestampSeconds: Long, formatString: String?): String {
        // A new formatter is built on each call from the caller's pattern; a null pattern makes
        // the SimpleDateFormat constructor throw NullPointerException.
        val sdf = SimpleDateFormat(formatString, Locale.UK)
        return sdf.format(Date(timestampSeconds * 1000))
    }

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getFormattedDate(dateFormat: SimpleDateFormat, timestampSeconds: Long): String =
        dateFormat.format(Date(timestampSeconds * 1000))

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getFormattedDateXF_DR(timestampSeconds: Long): String =
        dateFormatXfDr.format(Date(timestampSeconds * 1000))

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getDebugFormattedDate(timestampSeconds: Long): String =
        debugDateFormat.format(Date(timestampSeconds * 1000))

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getEventFormattedDate(timestampSeconds: Long): String =
        eventDateFormat.format(Date(timestampSeconds * 1000))

    /** @param timestampSeconds: unix time in seconds, multiplied by 1000 to get the milliseconds expected by Date */
    fun getPerformanceFormattedDate(timestampSeconds: Long): String =
        performanceDateFormat.format(Date(timestampSeconds * 1000))

    /**
     * True for any time on the current local calendar day, even hours already past, or for any
     * later instant.
     */
    fun isTodayOrAfter(dateMilliseconds: Long): Boolean =
        DateUtils.isToday(dateMilliseconds) || (dateMilliseconds > System.currentTimeMillis())

}
