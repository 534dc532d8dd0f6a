/*
 * A sealed family of the payloads a message can hold, each made Parcelable by @Parcelize so it can
 * be passed between Android components. Every property can be reassigned except LocationContent's
 * location.
 */
package app.chat.message

import android.os.Parcelable
import app.attachment.Attachment
import kotlinx.parcelize.Parcelize

sealed class MessageContent : Parcelable {

    @Parcelize
    class TextContent(var value: String = "") : MessageContent()

    @Parcelize
    class ArticleContent(var article: Message.Article) : MessageContent()

    @Parcelize
    class CodeContent(var value: String = "") : MessageContent()

    @Parcelize
    class FileContent(var file: Message.Attachment) : MessageContent()

    @Parcelize
    class LocationContent(val location: Message.Location) : MessageContent()

    /**
     * This uses app.attachment.Attachment, a different type from the Message.Attachment in
     * FileContent, and both fields may be null.
     */
    @Parcelize
    class MediaContent(var caption: String? = null, var attachment: Attachment? = null) : MessageContent()

    /**
     * The items are themselves contents, so groups can nest inside groups.
     */
    @Parcelize
    class GroupContent(var items: List<MessageContent>? = null) : MessageContent()

    @Parcelize
    class LinkContent(var url: String) : MessageContent()
}
