/*
 * Turns a past date into a relative label in minutes, hours, days or weeks, switching to a
 * day/month/year date from three and a half weeks on. With a context set, labels come from string
 * resources; without one, compact forms such as NOW or 5M are returned. The reference instant is
 * fixed when the formatter is constructed, not read on each call.
 */
package app.time

import android.content.Context
import com.synevik.library.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RelativeTimeFormatter {

    private var context: Context? = null
    private val now = Date()

    /**
     * Returns this for chaining; passing null switches back to the compact labels.
     */
    fun setContext(context: Context?): RelativeTimeFormatter {
        this.context = context
        return this
    }

    private val timeFormat = SimpleDateFormat("dd/M/yyyy HH:mm:ss", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    private val shortTimeFormat = SimpleDateFormat("H:mm aa", Locale.ENGLISH)
    private val time = timeFormat.format(Date())

    fun formatTimeAgo(startDate: Date): String {
        val timeAgo: String

        // A start date later than construction gives a negative duration, which lands in the first
        // branch.
        val duration = now.time - startDate.time

        timeAgo = context?.let {
            when {
                duration < MINUTE -> it.getString(R.string.hc_time_just_now)
                duration < 2 * MINUTE -> "1" + it.getString(R.string.hc_time_mins_ago)
                duration < 50 * MINUTE -> (duration / MINUTE).toString() + it.getString(R.string.hc_time_mins_ago)
                // Between 50 and 90 minutes the label rounds to one hour; for example, 75 minutes
                // gives 1 hour.
                duration < 90 * MINUTE -> "1" + it.getString(R.string.hc_time_hours_ago)
                duration < 24 * HOUR -> (duration / HOUR).toString() + it.getString(R.string.hc_time_hours_ago)
                duration < 48 * HOUR -> "1" + it.getString(R.string.hc_time_days_ago)
                duration < 7 * DAY -> (duration / DAY).toString() + it.getString(R.string.hc_time_days_ago)
                duration < 2 * WEEK -> "1" + it.getString(R.string.hc_time_week_ago)
                // Integer division means 20 days gives 2 weeks; from 24.5 days onward the absolute
                // date is shown.
                duration < 3.5 * WEEK -> (duration / WEEK).toString() + it.getString(R.string.hc_time_week_ago)
                else -> dateFormat.format(startDate)
            }
        } ?: run {
            when {
                duration < MINUTE -> "NOW"
                duration < 2 * MINUTE -> "1M"
                duration < 50 * MINUTE -> (duration / MINUTE).toString() + "M"
                duration < 90 * MINUTE -> "1H"
                duration < 24 * HOUR -> (duration / HOUR).toString() + "H"
                duration < 48 * HOUR -> "1D"
                duration < 7 * DAY -> (duration / DAY).toString() + "D"
                // Between 7 and 14 days, duration / WEEK is 1, matching the context branch's fixed
                // 1.
                duration < 2 * WEEK -> (duration / WEEK).toString() + "W"
                duration < 3.5 * WEEK -> (duration / WEEK).toString() + "W"
                else -> dateFormat.format(startDate)
            }
        }

        return timeAgo
    }

    companion object TimeFormatterDefaults {
        /**
         * All durations are in milliseconds, matching Date.time.
         */
        private const val SECOND: Long = 1000
        private const val MINUTE = 60 * SECOND
        private const val HOUR = 60 * MINUTE
        private const val DAY = 24 * HOUR
        private const val WEEK = 7 * DAY
    }

}
