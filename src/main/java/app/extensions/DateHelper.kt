/*
 * Converts between epoch milliseconds and strings through DateFormatter, compares calendar days
 * and builds relative "time ago" text. The shared use24Hour flag picks the pattern that formatTime
 * uses. Parsing returns 0L instead of throwing, so callers and parseWithAnyPattern treat 0 as
 * failure.
 */
package app.extensions

import android.content.Context
import android.text.format.DateUtils

import app.time.DateFormatter
import app.time.RelativeTimeFormatter

import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {
/**
 * This is global mutable state, and changing it affects every later formatTime call.
 */
var use24Hour: Boolean = false

fun now(): Long {
    return System.currentTimeMillis()
}

val timePattern: String
    get() = if (use24Hour) "HH:mm" else "h:mm a"

/**
 * A null input or a ParseException gives 0L. Parsing uses the default time zone with the given
 * locale.
 */
fun parseDateMillis(date: String?, pattern: String = "yyyy-MM-dd", localeCode: String = "en"): Long {
    if (date == null) return 0
    return try {
        val dateFormat = DateFormatter.getInstance(pattern, TimeZone.getDefault(), Locale(localeCode))
        dateFormat.parse(date)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }

}

/**
 * Patterns are tried in order and the first positive result wins. Each attempt uses the default
 * "en" locale. Because 0 means failure, a string that parses to the epoch or earlier is treated as
 * unparsed.
 */
fun parseWithAnyPattern(
    dateStr: String?,
    vararg pattern: String,
): Long {
    if (dateStr == null) return 0L
    pattern.forEach {
        val millis = parseDateMillis(dateStr, it)
        if (millis > 0) return millis
    }
    return 0L
}

fun isToday(time: Long): Boolean {
    return DateUtils.isToday(time)
}

fun isYesterday(time: Long?): Boolean {
    if (time == null) return false
    val dateFormat = DateFormatter.getInstance("yyyyMMdd", Locale.ENGLISH)
    // Yesterday is taken as now minus 86400000 ms (24 hours), and days are compared as yyyyMMdd
    // strings in the default zone.
    val yesterdayDate: String = dateFormat.format(System.currentTimeMillis() - 86400000)
    return dateFormat.format(time) == yesterdayDate
}

fun isSameDay(left: Long?, right: Long?): Boolean {
    if (left == null) return false
    if (right == null) return false
    // The two values are on the same day when their yyyyMMdd strings in the default zone are
    // equal.
    val fmt = DateFormatter.getInstance("yyyyMMdd", Locale.ENGLISH)
    return fmt.format(left) == fmt.format(right)
}

fun formatDate(millis: Long?, pattern: String = "yyyy-MM-dd", localeCode: String = Locale.getDefault().language, timezone: TimeZone = TimeZone.getDefault()): String {
    val dateFormat: DateFormatter = DateFormatter.getInstance(pattern, timezone, Locale(localeCode))
    // A null value is formatted as epoch 0.
    return dateFormat.format(millis ?: 0L)
}

fun formatTime(millis: Long?): String {
    val pattern: String = timePattern
    return formatDate(millis, pattern)
}

fun formatDateStyle(millis: Long?, style: Int = 0): String {
    return StringUtils.capitalize(DateFormatter.getDateInstance(style).format(millis))
}

/**
 * The decimal string is split into leading digits and its last three digits, so 1500 gives "1.500"
 * and 1234567 gives "1234.567". Values under 100 have no three-digit run and fall back to the
 * ISO-like pattern. That fallback is computed first on every call.
 */
fun formatSecondsMillis(timeInMillis: Long): String {
    val defAnswer = formatDate(timeInMillis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
    val regex = "(\\d{0,10})(\\d{3})".toRegex()
    val result = regex.find(timeInMillis.toString()) ?: return defAnswer
    val seconds = result.groups[1]?.value ?: return defAnswer
    val millis = result.groups[2]?.value ?: return defAnswer
    return "$seconds.$millis"
}

/**
 * A null value counts as 0. Any exception is printed and an empty string is returned.
 */
fun formatLocal(millis: Long?, context: Context?): String {
    val time = millis ?: 0L
    var formattedTime = ""

    try {
        val timeAgo = RelativeTimeFormatter()
            .setContext(context)
        formattedTime = timeAgo.formatTimeAgo(Date(time))
    } catch (exception: Exception) {
        exception.printStackTrace()
    }

    return formattedTime
}
}
