/*
 * Models one chat message for Gson (de)serialization and builds it through a fluent Builder whose
 * values the private secondary constructor copies into the message. The message's type comes from
 * whichever of setPrivate, setKnowledgeBase or setEmailText ran last, starting from "message". Two
 * nested payloads have their own builders. BotResponseBody's QueryBuilder fills a single body it
 * owns, and FileInfo's Builder returns null when no file field was set. Fields marked with
 * @Expose(false, false) and private setters hold state that only the Builder path assigns.
 */
package chat.message

import app.attachment.Attachment
import app.extensions.DateHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale
import java.util.UUID

/**
 * Gson and direct callers use this primary constructor. The JSON key "attachments" maps to
 * knowledgeBase, while the Kotlin property named attachments is transient, so Gson skips it by
 * default.
 */
class Message(
    @SerializedName("text") var text: String? = null,
    @SerializedName("markdownText") val markdownText: String? = null,
    @SerializedName("emailText") val emailText: String? = null,
    @SerializedName("htmlText") val htmlText: String? = null,
    @SerializedName("subject") var subject: String? = null,
    @SerializedName("type") var type: String = "",
    @SerializedName("from") var from: String = "agent",
    @SerializedName("time") var time: String = "",
    @SerializedName("file") var file: FileInfo? = null,
    @SerializedName("department") val department: Department? = null,
    @SerializedName("attachments") var knowledgeBase: KbOutModel? = null,
    @Transient var attachments: BotResponseBody? = null,
) {

    /**
     * The private setters mean code outside the class can't assign these values. A Message built
     * with the primary constructor keeps 0, -1, null and false unless the secondary constructor
     * sets them.
     */
    @Expose(serialize = false, deserialize = false) var timestamp: Long = 0
        private set

    @Expose(serialize = false, deserialize = false) var index: Int = -1
        private set
    @Expose(serialize = false, deserialize = false) var order: Int = -1
        private set

    @Expose(serialize = false, deserialize = false) var ordinal: Int? = null
        private set

    /**
     * Unlike the flags around it, read has a public setter, so callers can change it after build.
     */
    @Expose(serialize = false, deserialize = false) var read: Boolean = false

    @Expose(serialize = false, deserialize = false) var delivered: Boolean = false
        private set
    @Expose(serialize = false, deserialize = false) var hidden: Boolean = false
        private set
    /**
     * Each new instance gets a fresh random UUID. When JSON carries a cid, Gson writes over this
     * value.
     */
    @SerializedName("cid") var clientId: String = UUID.randomUUID().toString()
        private set
    @Expose(serialize = false, deserialize = false) var agentId: Int? = null
        private set

    // A missing ordinal counts as -1
    val hasOrdinal: Boolean
        get() = (ordinal ?: -1) >= 0

    /**
     * This is true only for the exact string "email". setEmailText assigns that string for
     * non-null text, but a later setPrivate or setKnowledgeBase replaces it.
     */
    val isEmail: Boolean
        get() = type == "email"

    /**
     * The builder text fills both text and markdownText. emailText and htmlText also receive the
     * plain text, and only when email text was set; the email text itself goes to subject.
     * Example: text "Hi" and email text "Re: order" give emailText "Hi", htmlText "Hi" and subject
     * "Re: order".
     */
    private constructor(builder: Builder, ordinal: Int?) : this(
        text = builder.getText(),
        markdownText = builder.getText(),
        emailText = if (builder.getEmailText() != null) builder.getText() else null,
        htmlText = if (builder.getEmailText() != null) builder.getText() else null,
        department = builder.getDepartment(),
    ) {
        // The ordinal comes in as a separate argument because Builder keeps it in a private field
        // that has no getter.
        this.ordinal = ordinal
        this.order = builder.getOrder()
        this.timestamp = builder.getTimestamp()
        this.index = builder.getIndex()
        this.agentId = builder.getAgentId()
        this.hidden = builder.isDelivered()
        this.subject = builder.getEmailText()
        // A missing or negative order marks the message as read
        this.read = builder.hasInvalidOrder()
        this.delivered = builder.hasQuery()
        this.type = builder.getType()
        this.from = builder.getFrom()
        // time is the builder timestamp rendered by DateHelper with timePattern and the country of
        // the default locale. An unset timestamp still reaches this call as 0.
        this.time = DateHelper.formatDate(builder.getTimestamp(), DateHelper.timePattern, Locale.getDefault().country)
        this.knowledgeBase = builder.getKnowledgeBase()
        this.file = builder.getFile()
        // The builder's query lands on the transient attachments property, so it stays on the
        // object but Gson's default settings leave it out of JSON.
        this.attachments = builder.getQuery()
    }

    /**
     * build never resets the Builder, so calling it again returns a new Message with the same
     * values but a different clientId.
     */
    class Builder {
        private var ordinal : Int? = null
        private var text: String? = null
        private var emailText: String? = null
        private var from: String = "agent"
        private var timestamp: Long = 0
        private var file: FileInfo? = null
        private var index: Int = -1
        private var order: Int = -1
        /**
         * The setters only ever set hasInvalidOrder and hasQuery to true, and nothing clears them,
         * so one earlier call keeps the flag for every later build.
         */
        private var hasInvalidOrder: Boolean = false
        private var hasQuery: Boolean = false
        private var delivered: Boolean = false
        private var knowledgeBase : KbOutModel? = null
        private var agentId: Int? = null
        private var query: BotResponseBody? = null
        /**
         * The default type is "message", and the last type-setting call wins. Example:
         * setEmailText("x") then setKnowledgeBase(kb) leaves "knowledgeBase".
         */
        private var type: String = "message"
        private var department: Department? = null

        fun getText(): String? {
            return this.text
        }

        fun getEmailText(): String? {
            return this.emailText
        }

        fun getFrom(): String {
            return this.from
        }

        fun getTimestamp(): Long {
            return this.timestamp
        }

        fun getFile(): FileInfo? {
            return this.file
        }

        fun getIndex(): Int {
            return this.index
        }

        fun getOrder(): Int {
            return this.order
        }

        fun hasInvalidOrder(): Boolean {
            return this.hasInvalidOrder
        }

        fun hasQuery(): Boolean {
            return this.hasQuery
        }

        fun isDelivered(): Boolean {
            return this.delivered
        }

        fun getKnowledgeBase(): KbOutModel? {
            return knowledgeBase
        }

        fun getType(): String {
            return type
        }

        fun getAgentId(): Int? {
            return agentId
        }

        fun getQuery(): BotResponseBody? {
            return query
        }

        fun getDepartment(): Department? {
            return department
        }

        fun setOrdinal(ordinal : Int?): Builder {
            this.ordinal = ordinal
            return this
        }
        /**
         * This always writes type, even for false. So setEmailText("x") followed by
         * setPrivate(false) turns "email" back into "message".
         */
        fun setPrivate(isPrivate: Boolean): Builder {
            this.type = if (isPrivate) "private" else "message"
            return this
        }
        fun setText(text: String?): Builder {
            this.text = text
            return this
        }

        /**
         * A null departmentId leaves any earlier department in place. Example: setDepartment(3,
         * false) stores Department(3, "offline").
         */
        fun setDepartment(departmentId: Int?, isOnline: Boolean): Builder {
            if (departmentId != null) {
                val id = departmentId
                val status = if (isOnline) "online" else "offline"
                this.department = Department(id, status)
            }
            return this
        }

        /**
         * A non-null model switches type to "knowledgeBase". A null one clears the model but
         * leaves the current type untouched.
         */
        fun setKnowledgeBase(knowledgeBase: KbOutModel?) : Builder {
            this.knowledgeBase = knowledgeBase
            if (knowledgeBase != null) {
                this.type = "knowledgeBase"
            }
            return this
        }

        /**
         * A null value clears the email text but keeps whatever type was set before, including an
         * earlier "email".
         */
        fun setEmailText(emailText: String?): Builder {
            this.emailText = emailText
            if (emailText != null) {
                this.type = "email"
            }
            return this
        }
        fun setAgentId(agentId: Int?): Builder {
            this.agentId = agentId
            return this
        }

        /**
         * An invalid value raises the flag and leaves order at its previous value. Example:
         * setOrder(-2) then setOrder(5) gives order 5 with hasInvalidOrder still true.
         */
        fun setOrder(order: Int?): Builder {
            if (order == null || order < 0) {
                this.hasInvalidOrder = true
            } else {
                this.order = order
            }
            return this
        }

        /**
         * A null timestamp is stored as 0.
         */
        fun setTimestamp(timestamp: Long?): Builder {
            this.timestamp = timestamp ?: 0
            return this
        }

        /**
         * A null sender falls back to "agent", matching the primary constructor's default.
         */
        fun setFrom(from: String?): Builder {
            this.from = from ?: "agent"
            return this
        }

        fun setIndex(index: Int): Builder {
            this.index = index
            return this
        }

        fun setFile(file: FileInfo?): Builder {
            this.file = file
            return this
        }

        /**
         * setQuery(null) clears the stored query, but hasQuery stays true if an earlier call set
         * it.
         */
        fun setQuery(query: BotResponseBody?): Builder {
            this.query = query
            if (query != null) {
                this.hasQuery = true
            }
            return this
        }

        fun setDelivered(delivered: Boolean): Builder {
            this.delivered = delivered
            return this
        }

        /**
         * The ordinal is handed to the constructor directly, and each call allocates a separate
         * Message.
         */
        fun build(): Message {
            val message = Message(this, ordinal)
            message.text = message.text
            return message
        }
    }

    /**
     * When this is built through Builder.setDepartment, the JSON "type" holds "online" or
     * "offline".
     */
    class Department(
        @SerializedName("id") val id: Int,
        @SerializedName("type") val type: String,
    )


    /**
     * The constructor is private, so Kotlin code creates instances only through the nested
     * QueryBuilder.
     */
    class BotResponseBody private constructor(
        @SerializedName("query") var query: String? = null,
        @SerializedName("variables") var variables: Variables? = null,
    ) {
        data class Variables(
            @SerializedName("reply") var reply: Reply? = null,
        ) {
            data class Reply(
                @SerializedName("option") var option: String? = null,
                @SerializedName("value") var value: String? = null,
                @SerializedName("replyId") var replyId: String? = null,
                @SerializedName("workflowId") var workflowId: String? = null
            )
        }

        /**
         * The builder creates one body, one Variables and one Reply up front, and its setters
         * write straight into them. build returns that same body rather than a copy, so setter
         * calls made after build still change the returned object, and a second build returns the
         * identical instance.
         */
        class QueryBuilder {
            private val query = BotResponseBody()
            private val variables = Variables()
            private val reply = Variables.Reply()

            fun setQuery(s: String?): QueryBuilder {
                this.query.query = s
                return this
            }
            fun setReplyId(s: String?): QueryBuilder {
                this.reply.replyId = s
                return this
            }
            fun setWorkflowId(s: String?): QueryBuilder {
                this.reply.workflowId = s
                return this
            }
            fun setOption(s: String?): QueryBuilder {
                this.reply.option = s
                return this
            }
            fun setValue(s: String?): QueryBuilder {
                this.reply.value = s
                return this
            }

            /**
             * build always attaches a Variables and a Reply, even when no reply setter ran. With
             * Gson's default omission of nulls, such a body then serializes with an empty "reply"
             * object.
             */
            fun build(): BotResponseBody {
                return this.query.apply {
                    this.variables = this@QueryBuilder.variables
                    this.variables?.reply = this@QueryBuilder.reply
                }
            }
        }

        companion object
    }

    /**
     * These constructor parameters map to snake_case JSON keys. Instances built by Builder
     * additionally carry metadata.
     */
    class FileInfo(
        @SerializedName("cdn_name") val cdnName: String? = null,
        @SerializedName("extension") val extension: String? = null,
        @SerializedName("original_filename") val originalFilename: String? = null,
        @SerializedName("size") val size: Long? = null,
        @SerializedName("resource_type") val resourceType: String? = null
    ) {

        /**
         * metadata is not a constructor parameter and has no SerializedName. Only the Builder path
         * assigns it, through the private constructor.
         */
        var metadata : Attachment? = null
            private set
        private constructor(builder: Builder) : this(
            cdnName = builder.getCdnName(),
            extension = builder.getExtension(),
            originalFilename = builder.getOriginalFilename(),
            size = builder.getSize(),
            resourceType = builder.getResourceType()
        ) {
            this.metadata = builder.getMetadata()
        }

        /**
         * Builder class for building instances of [FileInfo].
         */
        class Builder {
            private var cdnName: String? = null
            private var extension: String? = null
            private var originalFilename: String? = null
            private var size: Long? = null
            private var resourceType: String? = null
            private var metadata: Attachment? = null

            fun getCdnName(): String? {
                return cdnName
            }

            fun getExtension(): String? {
                return extension
            }

            fun getOriginalFilename(): String? {
                return originalFilename
            }

            fun getSize(): Long? {
                return size
            }

            fun getResourceType(): String? {
                return resourceType
            }

            fun getMetadata(): Attachment? {
                return metadata
            }

            fun setCdnName(cdnName: String?): Builder {
                this.cdnName = cdnName
                return this
            }

            fun setExtension(extension: String?): Builder {
                this.extension = extension
                return this
            }

            fun setOriginalFilename(originalFilename: String?): Builder {
                this.originalFilename = originalFilename
                return this
            }

            fun setSize(size: Long?): Builder {
                this.size = size
                return this
            }

            fun setResourceType(resourceType: String?): Builder {
                this.resourceType = resourceType
                return this
            }

            fun setMetadata(metadata: Attachment?): Builder {
                this.metadata = metadata
                return this
            }

            /**
             * The result is null when all five serialized fields are null, and metadata is not
             * checked. Example: a builder with only setMetadata(x) yields null, while one with
             * only setSize(0) yields a FileInfo, because 0 is non-null.
             */
            fun build(): FileInfo? {
                return if (
                    this.cdnName == null &&
                    this.extension == null &&
                    this.originalFilename == null &&
                    this.size == null &&
                    this.resourceType == null
                ) null else FileInfo(this)
            }
        }

        companion object
    }

    companion object
}
