/*
 * Builds a short one-line preview of a chat message part as a CharSequence. Text parts are
 * rendered as markdown and code parts are returned as they are. Most other kinds become an icon
 * followed by a localized label, built by IconTextBuilder with the shared color and size. A group
 * part is described by describing its first item.
 */
package app.extensions

import android.content.Context

import androidx.annotation.ColorInt

import app.chat.message.MessageContent
import app.text.ColorStyle
import app.text.MarkdownText

import com.synevik.library.R

object AttachmentLabels {
/**
 * Color defaults to the hc_main_color resource and size defaults to context.dpToPx(15). The same
 * color and size are passed to every IconTextBuilder call and to the recursive call for groups.
 */
fun describePart(
    context: Context,
    part: MessageContent,
    @ColorInt color: Int = context.getColorCompat(R.color.hc_main_color),
    emphasisStart: String? = "",
    extension: String = "",
    size: Float = context.dpToPx(15).toFloat(),
): CharSequence {
    return when (part) {
        is MessageContent.TextContent -> {
            // The part text is rendered with a default ColorStyle, and a null render result shows
            // "..." in its place.
            MarkdownText(
                context = context,
                theme = ColorStyle.Builder().build(),
                source = part.value,
            ).render(true) ?: "..."
        }

        is MessageContent.ArticleContent -> IconTextBuilder.build(
            context,
            R.drawable.ic_drive_file,
            color,
            part.article.title ?: context.getString(R.string.hc_attachment_article),
            size = size,
        )

        is MessageContent.MediaContent ->
            IconTextBuilder.build(
                context,
                refId = R.drawable.ic_hc_image,
                iconColor = color,
                text = context.getString(R.string.hc_attachment_image),
                size = size,
            )

        is MessageContent.FileContent ->
            IconTextBuilder.build(
                context,
                refId = R.drawable.ic_hc_attach_file,
                iconColor = color,
                text = context.getString(R.string.hc_attachment_file),
                size = size,
            )

        is MessageContent.LocationContent ->
            IconTextBuilder.build(
                context,
                refId = R.drawable.ic_hc_place,
                iconColor = color,
                text = context.getString(R.string.hc_attachment_location),
                size = size,
            )

        is MessageContent.LinkContent ->
            IconTextBuilder.build(
                context,
                refId = R.drawable.ic_hc_play_circle,
                iconColor = color,
                text = context.getString(R.string.hc_attachment_video),
                size = size,
            )

        is MessageContent.GroupContent -> {
            // Only the first item is described, and every argument is passed on unchanged. A null
            // or empty item list gives "...", and a nested group recurses again.
            part.items?.firstOrNull()?.let {
                describePart(context, part = it, color = color, emphasisStart = emphasisStart, extension = extension, size = size)
            } ?: "..."
        }

        is MessageContent.CodeContent -> part.value
    }
}
}
