/*
 * Builds styled display text for event messages and drafts. formatMessage takes the event key from
 * the message text and the agent and status fields from its tech data, and picks which name to
 * show. formatEventText then turns the three handled keys into localized strings, and
 * applyTypeface gives the inserted names and labels the medium font.
 */
package app.chat.message2

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import app.chat.message.Message
import app.extensions.StringUtils
import app.extensions.getColorCompat
import chat.Agent
import com.synevik.library.R
import io.noties.markwon.core.spans.CustomTypefaceSpan

object ChatMessageFormatter {
/**
 * Returns null when the message has no text or its text is not a handled event key; events by the
 * current agent show the localized "you" string.
 */
fun formatMessage(context: Context, message: Message, currentAgentId: Int?, agent: Agent?): CharSequence? {
    val text = message.text ?: return null
    val tech = message.tech
    val authorAgentId = tech?.agentId
    val actorName = pickActorName(
        currentAgentId = currentAgentId,
        authorAgentId = authorAgentId,
        youNamePlaceholder = context.getString(R.string.hc_you),
        agentNameFromTech = tech?.agentName,
        currentAgentName = agent?.name
    )

    val rating = tech?.rating
    val ratingFromEvent = tech?.status
    return formatEventText(
        context = context,
        eventType = text,
        actorName = actorName,
        rating = rating,
        ratingFromEvent = ratingFromEvent
    )
}

private fun formatEventText(
    context: Context,
    eventType: String,
    actorName: String?,
    rating: Int?,
    ratingFromEvent: Int?
): CharSequence? {
    // Nullable; when it is null, applyTypeface returns the inserted text without a typeface span.
    val openSansMedium = ResourcesCompat.getFont(context, R.font.open_sans_medium)
    return when (eventType) {
        "chat_status_changed" -> {
            if (actorName != null) {
                // Codes 1 to 4 get a status label. Any other code, including null, uses the
                // closed-chat wording below with only the actor name.
                val status = if (ratingFromEvent == 1 || ratingFromEvent == 2 || ratingFromEvent == 3 || ratingFromEvent == 4)
                    getChatStatusName(context, ratingFromEvent!!)
                else ""
                return if (ratingFromEvent in 1..4) {
                    StringUtils.formatSpanned(
                        context,
                        R.string.hc_tech_chat_marked_by,
                        applyTypeface(status, openSansMedium),
                        applyTypeface(actorName, openSansMedium)
                    )
                } else {
                    StringUtils.formatSpanned(
                        context,
                        R.string.hc_tech_someone_closed_chat,
                        applyTypeface(actorName, openSansMedium)
                    )
                }
            } else if (ratingFromEvent != null) {
                // Without an actor, the label is looked up for any non-null code, so an
                // out-of-range code such as 7 puts an empty label into the sentence.
                StringUtils.formatSpanned(
                    context,
                    R.string.hc_tech_chat_marked_as,
                    applyTypeface(getChatStatusName(context, ratingFromEvent), openSansMedium)
                )
            } else null
        }

        "request_rating" -> StringUtils.formatSpanned(context, R.string.hc_tech_chat_rating_sent)

        "set_rating" -> {
            // Ratings 1 to 3 select poor, average or great; any other value, including null,
            // inserts the literal text "Unknown".
            val ratingStatus = when (rating) {
                1 -> context.getString(R.string.hc_tech_chat_rated_poor)
                2 -> context.getString(R.string.hc_tech_chat_rated_average)
                3 -> context.getString(R.string.hc_tech_chat_rated_great)
                else -> "Unknown"
            }
            val str = StringUtils.formatSpanned(context,
                R.string.hc_tech_chat_rated,
                applyTypeface(ratingStatus, openSansMedium)
            )
            str
        }

        else -> null
    }
}

/**
 * Compares by equality, so when both ids are null the placeholder is chosen. In every other case
 * the name from the tech data wins over the current agent's name.
 */
fun pickActorName(
    currentAgentId: Int?,
    authorAgentId: Int?,
    youNamePlaceholder: String,
    agentNameFromTech: String?,
    currentAgentName: String?
): String? = when (authorAgentId) {
    currentAgentId -> youNamePlaceholder
    else -> agentNameFromTech ?: currentAgentName
}

/**
 * Puts the draft label, colored with hc_checkbox_color, and a space before the text; only the
 * label carries the color span.
 */
fun formatDraftMessage(context: Context, text: String): CharSequence {
    val draftMsg = SpannableString(context.getString(R.string.hc_draft_message)).apply {
        setSpan(
            ForegroundColorSpan(context.getColorCompat(R.color.hc_checkbox_color)),
            0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    return SpannableStringBuilder().apply {
        append(draftMsg)
        append(" ")
        append(text)
    }
}

private fun getChatStatusName(context: Context, ratingFromEvent: Int): String {
    val array = context.resources.getStringArray(R.array.hc_chat_statuses)
    // Status codes start at 1 and the array starts at 0, so code 2 reads index 1; codes below 1 or
    // past the end give an empty string.
    return array.getOrNull(ratingFromEvent - 1) ?: ""
}

fun applyTypeface(string: String, tf: Typeface?): SpannableString {
    return SpannableString(string).apply {
        if (tf != null) {
            // The span covers the whole string; EXCLUSIVE_INCLUSIVE lets characters typed right
            // after it take the typeface too.
            setSpan(CustomTypefaceSpan.create(tf), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }
}
}
