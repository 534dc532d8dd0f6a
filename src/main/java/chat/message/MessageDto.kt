/*
 * Holds a chat Message as a Gson-serializable object whose fields are written under the keys in
 * @SerializedName. The secondary constructor copies each Message field across. It turns an
 * attached file into FileInfo and a knowledge-base article into ArticleInfo, but only when they
 * are present. Defaults fill whatever is not supplied: from is "agent", and type, createdAt and
 * cid are empty strings.
 */
package chat.message

import com.google.gson.annotations.SerializedName

class MessageDto(
    @SerializedName("text")
    private var text: String? = null,

    @SerializedName("markdownText")
    private var markdownText: String? = null,

    @SerializedName("emailText")
    private var emailText: String? = null,

    @SerializedName("htmlText")
    private var htmlText: String? = null,

    @SerializedName("subject")
    private var subject: String? = null,

    @SerializedName("type")
    private var type: String = "",

    @SerializedName("from")
    private var from: String = "agent",

    @SerializedName("createdAt")
    private var createdAt: String = "",

    @SerializedName("file")
    private var file: FileInfo? = null,

    @SerializedName("attachments")
    private var attachments: ArticleInfo? = null,

    @SerializedName("cid")
    private var cid: String = ""
) {
    /**
     * Payload for one attached file, written with snake_case keys; every field may be null.
     */
    class FileInfo(
        @SerializedName("cdn_name")
        private val cdnName: String? = null,

        @SerializedName("extension")
        private val extension: String? = null,

        @SerializedName("original_filename")
        private val originalFilename: String? = null,

        @SerializedName("size")
        private val size: Long? = null,

        @SerializedName("resource_type")
        private val resourceType: String? = null
    ) {
        /**
         * Copies Message.FileInfo field by field, so a null in the source stays null here.
         */
        constructor(
            file: Message.FileInfo
        ) : this(
            file.cdnName,
            file.extension,
            file.originalFilename,
            file.size,
            file.resourceType
        )
    }

    /**
     * Article reference; as a data class, its equality and hashCode come from id, preview and
     * title.
     */
    data class ArticleInfo(
        @SerializedName("id")
        private val id: Int = 0,

        @SerializedName("preview")
        private val preview: String = "",

        @SerializedName("title")
        private val title: String = ""
    ) {
        constructor(
            article: KbOutModel
        ) : this(
            article.id,
            article.preview,
            article.title,
        )

        /**
         * Overridden so the text reads Article(...) instead of the data class's default
         * ArticleInfo(...) form.
         */
        override fun toString(): String {
            return "Article(id=$id, preview=$preview, title=$title)"
        }
    }

    /**
     * time goes into createdAt and clientId into cid; file and attachments become null when the
     * message has no file or article.
     */
    constructor(message: Message) : this(
        message.text,
        message.markdownText,
        message.emailText,
        message.htmlText,
        message.subject,
        message.type,
        message.from,
        message.time,
        message.file?.let { FileInfo(it) },
        message.knowledgeBase?.let { ArticleInfo(it) },
        message.clientId
    )
}
