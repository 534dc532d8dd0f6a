/*
 * Small text helpers: two-letter initials, adding an http scheme, capitalizing the first
 * character, and formatting a string resource while keeping the spans of CharSequence arguments.
 */
package app.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned

import androidx.annotation.StringRes

import java.util.Locale

object StringUtils {
fun initials(s: String?, upper: Boolean = true): String {
    if (s.isNullOrBlank()) {
        return "?"
    }
    // The split is on single spaces and drops only trailing empty pieces. For example, " bob"
    // gives ["", "bob"] and so "B", while "  x" yields "" for both initials and falls back to "?".
    // "Ann Lee" gives "AL", and a single word "Ann" gives "AN".
    val split = s.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
    var result = ""
    var initial0 = if (split[0].isNotEmpty()) split[0].substring(0..0) else ""
    var initial1 = ""
    if (split.size > 1) {
        if (split[1].isNotEmpty()) {
            initial1 = split[1].substring(0..0)
        }
    } else if (split[0].length > 1) {
        initial1 = split[0].substring(1..1)
    }
    result += initial0 + initial1
    if (result.isEmpty()) {
        result = "?"
    }
    return if (upper) result.uppercase(Locale.getDefault()) else result
}

fun withHttpPrefix(s: String?): String? {
    if (s == null) {
        return null
    }
    if ("^(http[s]?://).+".toRegex().matches(s)) {
        return s
    } else if ("(/*).*".toRegex().matches(s)) {
        // Leading slashes are dropped before the scheme is added
        val group = "(/*).*".toRegex().find(s)?.groups?.get(1)
        if (group != null) {
            val position = group.range.last + 1
            return "http://${s.substring(position)}"
        }
    }
    return "http://$s"
}

fun capitalize(s: String): String {
    if (s.isBlank()) {
        return s
    }
    val char = s.first().uppercaseChar()
    return if (s.length == 1) "$char" else "$char${s.substring(1)}"
}

/**
 * Format given string and replace given arguments with spans
 * @param context {Context} android context
 * @param stringRes {int} resource id of the raw string
 * @param formatArgs {Array} format arguments
 */
fun formatSpanned(context: Context, @StringRes stringRes: Int, vararg formatArgs: Any): Spanned {
    val builder = SpannableStringBuilder(context.getString(stringRes, *formatArgs))
    var offset = 0
    // Each argument is searched from where the previous match ended, so arguments are expected to
    // appear in the text in array order. A CharSequence argument replaces its plain copy so its
    // spans are kept. Other arguments only move the offset forward.
    for (f in formatArgs) {
        val string = f.toString()
        offset = builder.indexOf(string, offset)
        if (offset != -1) {
            if (f is CharSequence) {
                builder.replace(offset, offset + string.length, f)
            }
            offset += string.length
        }
    }
    return builder
}
}

/**
 * Uses the uppercase default.
 */
fun String?.initials(): String = StringUtils.initials(this)
