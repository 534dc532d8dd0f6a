/*
 * Models one chat message and the data attached to it as mutable, parcelable objects, and every
 * class spells out its equality field by field. The secondary constructor of Message copies
 * another message, either fully or, when the source is marked for editing, only its content
 * fields. mergeWith starts from such a copy of the receiver and lays a newer version of the same
 * message over it, without reassigning any field of either input. isSameMessage decides whether
 * two instances stand for one message. The nested enums turn server strings into roles, attachment
 * kinds and bot field types, and each falls back to NONE when nothing matches.
 */
package app.chat.message

import android.os.Parcelable
import app.attachment.Attachment as MediaUri
import synevik.image.extractUuid
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.parcelize.Parcelize

/**
 * Chat message whose fields are all mutable vars with defaults, so an empty instance can be built
 * and then filled in. Because equals and hashCode read every constructor property, changing a
 * field while the message sits in a hash-based set or map key changes its hash.
 */
@Parcelize
class Message(var id: String = "",
              var subject: String? = null,
              var serverId: Int = 0,
              var timeFormatted: String? = null,
              var isOnlyEmoji: Boolean = false,
              var isPrivate: Boolean = false,
              var isRead: Boolean = false,
              var isVideo: Boolean = false,
              var isEdited: Boolean = false,
              var isEmail: Boolean = false,
              var isUpload: Boolean = false,
              var isNewDay: Boolean = false,
              var files: List<Attachment>? = null,
              var agentId: Int? = null,
              var text: String? = null,
              var messageParts: MutableList<MessageContent> = arrayListOf(),
              var viewType: MessageViewType = MessageViewType.NONE,
              var type: String? = null,
              var authorRole: AuthorRole = AuthorRole.NONE,
              var tech: TechInfo? = null,
              var linkToFile: String? = null,
              var uri: MediaUri? = null,
              var positionInGroup: MessagePosition = MessagePosition.SINGLE,
              var isForEdit: Boolean = false,
              var broadcast: Broadcast? = null,
              var timeMilliseconds: Long = 0,
              var videoInfo: VideoInfo? = null,
              var article: Article? = null,
              var parameters: BotParameters? = null
) : Parcelable {

    /**
     * Copies are shallow: lists, attachments and nested objects are shared with the source by
     * reference, so changing an element of the copy's messageParts also changes the source's list.
     * isForEdit, isUpload and parameters are never copied, so the copy always has isForEdit false
     * and a null parameters.
     */
    constructor(message: Message) : this() {
        serverId = message.serverId
        isRead = message.isRead
        isEdited = message.isEdited
        isOnlyEmoji = message.isOnlyEmoji

        // The content group above is copied in both cases; an edit copy keeps id "" and the other
        // defaults for everything below the early return.
        messageParts = message.messageParts
        text = message.text
        type = message.type
        files = message.files
        article = message.article
        uri = message.uri

        // A message prepared for editing takes only the content fields
        if (message.isForEdit) return

        // Identity, timing, authorship and layout fields are copied only for a full copy.
        id = message.id
        isEmail = message.isEmail
        isNewDay = message.isNewDay
        isPrivate = message.isPrivate
        isVideo = message.isVideo
        subject = message.subject
        serverId = message.serverId
        timeFormatted = message.timeFormatted
        timeMilliseconds = message.timeMilliseconds
        agentId = message.agentId
        viewType = message.viewType
        authorRole = message.authorRole

        tech = message.tech
        linkToFile = message.linkToFile
        positionInGroup = message.positionInGroup
        broadcast = message.broadcast
        videoInfo = message.videoInfo
    }

    /**
     * The infix and/or have equal precedence and are read left to right, so this is (id not blank
     * and ids equal) or (serverIds equal), and both sides are always evaluated. Example: two
     * messages with ids "" and "x" that both still have the default serverId 0 return true, while
     * ids "a" and "a" with serverIds 3 and 4 also return true.
     */
    fun isSameMessage(other: Message): Boolean {
        return id.isNotBlank() and (id == other.id) or (serverId == other.serverId)
    }

    /**
     * True for an empty but non-null list as well.
     */
    fun hasFiles() = files != null

    fun isFromCustomer() = authorRole == AuthorRole.CUSTOMER

    /**
     * Any one of the three markers is enough: the role, the raw type string "tech", or a SYSTEM
     * view type.
     */
    fun isFromTech() = authorRole == AuthorRole.TECH || type == "tech" || viewType == MessageViewType.SYSTEM

    /**
     * A null parameters gives false; otherwise the result is the negation of
     * BotParameters.isEmpty.
     */
    fun hasParameters(): Boolean {
        return parameters?.isEmpty()?.not() ?: false
    }

    /**
     * Result is a new Message built with the copy constructor, so when this message has isForEdit
     * set, the result loses id, timing and layout fields and keeps the defaults. The flags and
     * text come from the incoming message, while parts and files are combined as described below.
     */
    fun mergeWith(message: Message): Message {
        val resultMessage = Message(this)

        resultMessage.serverId = message.serverId
        resultMessage.isRead = message.isRead
        resultMessage.isEdited = message.isEdited
        resultMessage.isOnlyEmoji = message.isOnlyEmoji

        // An incoming message with no parts leaves the copied parts unchanged.
        if (message.messageParts.isNotEmpty()) {

            // Parts are split into file parts and all other parts, and each group is replaced only
            // when the incoming message has something for it. Example: this has [text A, file F1]
            // and incoming has [file F2], so the result is [text A, file F2]; incoming [text B]
            // gives [text B, file F1].
            val thisMessageFileContent = resultMessage.messageParts.filterIsInstance<MessageContent.FileContent>()
            val thisMessageParts = resultMessage.messageParts.filter { it !is MessageContent.FileContent }
            val messageFileContent = message.messageParts.filterIsInstance<MessageContent.FileContent>()
            val messageParts = message.messageParts.filter { it !is MessageContent.FileContent }

            // Non-file parts are always placed before file parts, whatever their order in either
            // source.
            val resultParts = ArrayList<MessageContent>()
            resultParts.addAll(
                messageParts
                    .takeIf { it.isNotEmpty() }
                    ?: thisMessageParts
            )
            resultParts.addAll(
                messageFileContent
                    .takeIf { it.isNotEmpty() }
                    ?: thisMessageFileContent
            )
            resultMessage.messageParts = resultParts
        }

        // Files accumulate instead of being replaced: existing [a] plus incoming [b] gives [a, b],
        // and existing [a] plus incoming null stays [a]. When this message has none, the incoming
        // list is used even if it is null.
        resultMessage.files = if (resultMessage.files.isNullOrEmpty()) {
            message.files
        } else {
            resultMessage.files!! + (message.files ?: emptyList())
        }
        // Unlike parts and files, text, type and tech are overwritten unconditionally, so a null
        // in the incoming message clears the value.
        resultMessage.text = message.text
        resultMessage.type = message.type
        resultMessage.tech = message.tech

        return resultMessage
    }


    /**
     * Prints every constructor property under the label MessageModel, including nested objects
     * through their own toString.
     */
    override fun toString(): String {
        return "MessageModel(" +
                "id=$id, " +
                "subject=$subject, " +
                "serverId=$serverId, " +
                "timeFormatted=$timeFormatted, " +
                "isOnlyEmoji=$isOnlyEmoji, " +
                "isPrivate=$isPrivate, " +
                "isRead=$isRead, " +
                "isVideo=$isVideo, " +
                "isEdited=$isEdited, " +
                "isEmail=$isEmail, " +
                "isUpload=$isUpload, " +
                "isNewDay=$isNewDay, " +
                "files=$files, " +
                "agentId=$agentId, " +
                "text=$text, " +
                "messageParts=$messageParts, " +
                "viewType=$viewType, " +
                "type=$type, " +
                "authorRole=$authorRole, " +
                "tech=$tech, " +
                "linkToFile=$linkToFile, " +
                "uri=$uri, " +
                "positionInGroup=$positionInGroup, " +
                "isForEdit=$isForEdit, " +
                "broadcast=$broadcast, " +
                "timeMilliseconds=$timeMilliseconds, " +
                "videoInfo=$videoInfo, " +
                "article=$article, " +
                "parameters=$parameters" +
                ")"
    }

    /**
     * Folds every constructor property with the usual multiply-by-31 scheme, matching the fields
     * equals compares, so equal messages produce equal hashes. Null fields contribute 0 and
     * booleans contribute 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (subject?.hashCode() ?: 0)
        result = 31 * result + serverId
        result = 31 * result + (timeFormatted?.hashCode() ?: 0)
        result = 31 * result + (if (isOnlyEmoji) 1 else 0)
        result = 31 * result + (if (isPrivate) 1 else 0)
        result = 31 * result + (if (isRead) 1 else 0)
        result = 31 * result + (if (isVideo) 1 else 0)
        result = 31 * result + (if (isEdited) 1 else 0)
        result = 31 * result + (if (isEmail) 1 else 0)
        result = 31 * result + (if (isUpload) 1 else 0)
        result = 31 * result + (if (isNewDay) 1 else 0)
        result = 31 * result + (files?.hashCode() ?: 0)
        result = 31 * result + (agentId?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + messageParts.hashCode()
        result = 31 * result + viewType.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + authorRole.hashCode()
        result = 31 * result + (tech?.hashCode() ?: 0)
        result = 31 * result + (linkToFile?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + positionInGroup.hashCode()
        result = 31 * result + (if (isForEdit) 1 else 0)
        result = 31 * result + (broadcast?.hashCode() ?: 0)
        result = 31 * result + timeMilliseconds.hashCode()
        result = 31 * result + (videoInfo?.hashCode() ?: 0)
        result = 31 * result + (article?.hashCode() ?: 0)
        result = 31 * result + (parameters?.hashCode() ?: 0)
        return result
    }

    /**
     * Structural comparison of all constructor properties. Lists compare element by element
     * through their equals, and nested objects use the overrides defined below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false

        if (id != other.id) return false
        if (subject != other.subject) return false
        if (serverId != other.serverId) return false
        if (timeFormatted != other.timeFormatted) return false
        if (isOnlyEmoji != other.isOnlyEmoji) return false
        if (isPrivate != other.isPrivate) return false
        if (isRead != other.isRead) return false
        if (isVideo != other.isVideo) return false
        if (isEdited != other.isEdited) return false
        if (isEmail != other.isEmail) return false
        if (isUpload != other.isUpload) return false
        if (isNewDay != other.isNewDay) return false
        if (files != other.files) return false
        if (agentId != other.agentId) return false
        if (text != other.text) return false
        if (messageParts != other.messageParts) return false
        if (viewType != other.viewType) return false
        if (type != other.type) return false
        if (authorRole != other.authorRole) return false
        if (tech != other.tech) return false
        if (linkToFile != other.linkToFile) return false
        if (uri != other.uri) return false
        if (positionInGroup != other.positionInGroup) return false
        if (isForEdit != other.isForEdit) return false
        if (broadcast != other.broadcast) return false
        if (timeMilliseconds != other.timeMilliseconds) return false
        if (videoInfo != other.videoInfo) return false
        if (article != other.article) return false
        if (parameters != other.parameters) return false

        return true
    }


    /**
     * The numeric value is a plain constructor parameter, not a property, so it cannot be read
     * back from an instance.
     */
    enum class AuthorRole(value: Int) {

        NONE(-1),
        CUSTOMER(0),
        AGENT(1),
        TECH(2);

        companion object {

            /**
             * Matching is exact and case-sensitive: "Agent" or an empty string yields NONE.
             */
            fun fromRole(role: String): AuthorRole {
                return when (role) {
                    "customer" -> CUSTOMER
                    "agent" -> AGENT
                    "tech" -> TECH
                    else -> NONE
                }
            }

        }
    }


    /**
     * Broadcast metadata of a message; the id default of -1 together with type NONE describes an
     * unset broadcast.
     */
    @Parcelize
    class Broadcast(var id: Int = -1,
                    var type: BroadcastType = BroadcastType.NONE
    ) : Parcelable {

        override fun toString(): String {
            return "Broadcast(" +
                    "id=$id, " +
                    "type=$type" +
                    ")"
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Broadcast) return false

            if (id != other.id) return false
            if (type != other.type) return false

            return true
        }


        /**
         * As with AuthorRole, the numbers are constructor arguments only and are not stored on the
         * constants.
         */
        enum class BroadcastType(value: Int) {

            NONE(-1),
            PROACTIVE(0),
            TARGETED(1),
            SENT_BY_EMAIL_REPLY(2),
            MANUAL_EMAIL(3),
            MANUAL_CHAT(4),
            UNSEEN_RESENT(5),
            AUTO_EMAIL(6),
            PRIVATE(7),
            MESSAGE_UPLOAD(8),
            NOT_SEEN(9),
            NOT_SENT_REPLY_IMAGE(10),
            NOT_SENT_REPLY_OTHER(11);

            companion object
        }
    }

    /**
     * One file attached to a message, with a remote url and thumbnail, an optional local uri and
     * the detected kind.
     */
    @Parcelize
    class Attachment(var url: String? = null,
                     var name: String? = null,
                     var thumbnailUrl: String? = null,
                     var size: Long? = null,
                     var uri: MediaUri? = null,
                     var type: AttachmentType = AttachmentType.NONE,
                     var linkToFile: String? = null
    ) : Parcelable {

        enum class AttachmentType {
            NONE, IMAGE, FILE;

            companion object {

                /**
                 * Checks run in a fixed order: the url's extension, then the thumbnail string,
                 * then extractUuid on the url, and the first match wins.
                 */
                fun detectType(url: String?, thumbnailUrl: String?): AttachmentType {
                    val originFileNameRegex = ".+(png|jpg|jpeg|gif|svg)"
                    val thumbFormatRegex = "(png|jpg|jpeg|gif|svg)"
                    // A null url returns NONE at once, even when the thumbnail alone would mark an
                    // image.
                    val urlToDetect = url?.lowercase(Locale.ROOT) ?: return NONE

                    return if (urlToDetect.matches(originFileNameRegex.toRegex()))
                        IMAGE
                    else if ((thumbnailUrl?.trimIndent() ?: "").matches(thumbFormatRegex.toRegex()))
                        IMAGE
                    else if (extractUuid(urlToDetect) != null)
                        FILE
                    else NONE
                }
            }
        }
    }

    /**
     * Agent, department and timing details carried by tech messages; every field is nullable and
     * defaults to null. interval is paired with the TimeUnit in unit.
     */
    @Parcelize
    class TechInfo(var agentId: Int? = null,
                   var agentName: String? = null,
                   var departmentId: Int? = null,
                   var departmentName: String? = null,
                   var rating: Int? = null,
                   var interval: Int? = null,
                   var unit: TimeUnit? = null,
                   var timeToClose: String? = null,
                   var status: Int? = null,
                   var snoozedUntil: Long? = null,
                   var by: String? = null,
                   var inactiveInterval: String? = null
    ) : Parcelable {

        override fun toString(): String {
            return "Tech(" +
                    "agentId=$agentId, " +
                    "agentName=$agentName, " +
                    "departmentId=$departmentId, " +
                    "departmentName=$departmentName, " +
                    "rating=$rating, " +
                    "interval=$interval, " +
                    "unit=$unit, " +
                    "timeToClose=$timeToClose, " +
                    "status=$status, " +
                    "snoozedUntil=$snoozedUntil, " +
                    "by=$by, " +
                    "inactiveInterval=$inactiveInterval" +
                    ")"
        }

        override fun hashCode(): Int {
            var result = agentId?.hashCode() ?: 0
            result = 31 * result + (agentName?.hashCode() ?: 0)
            result = 31 * result + (departmentId?.hashCode() ?: 0)
            result = 31 * result + (departmentName?.hashCode() ?: 0)
            result = 31 * result + (rating?.hashCode() ?: 0)
            result = 31 * result + (interval?.hashCode() ?: 0)
            result = 31 * result + (unit?.hashCode() ?: 0)
            result = 31 * result + (timeToClose?.hashCode() ?: 0)
            result = 31 * result + (status?.hashCode() ?: 0)
            result = 31 * result + (snoozedUntil?.hashCode() ?: 0)
            result = 31 * result + (by?.hashCode() ?: 0)
            result = 31 * result + (inactiveInterval?.hashCode() ?: 0)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TechInfo) return false

            if (agentId != other.agentId) return false
            if (agentName != other.agentName) return false
            if (departmentId != other.departmentId) return false
            if (departmentName != other.departmentName) return false
            if (rating != other.rating) return false
            if (interval != other.interval) return false
            if (unit != other.unit) return false
            if (timeToClose != other.timeToClose) return false
            if (status != other.status) return false
            if (snoozedUntil != other.snoozedUntil) return false
            if (by != other.by) return false
            if (inactiveInterval != other.inactiveInterval) return false

            return true
        }

        companion object
    }

    /**
     * Linked article reference, where an id of -1 is the default for a message without an article.
     */
    @Parcelize
    class Article(var id: Int = -1,
                  var title: String? = null,
                  var url: String? = null
    ) : Parcelable {

        override fun toString(): String {
            return "Article(" +
                    "id=$id, " +
                    "title=$title, " +
                    "url=$url" +
                    ")"
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (url?.hashCode() ?: 0)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Article) return false

            if (id != other.id) return false
            if (title != other.title) return false
            if (url != other.url) return false

            return true
        }
    }

    /**
     * Geographic point whose defaults are 0.0, 0.0.
     */
    @Parcelize
    class Location(var lat: Double = 0.0, var lon: Double = 0.0) : Parcelable {

        override fun toString(): String {
            return "Location(" +
                    "lat=$lat, " +
                    "lon=$lon" +
                    ")"
        }

        override fun hashCode(): Int {
            var result = lat.hashCode()
            result = 31 * result + lon.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Location) return false

            // compareTo is used instead of ==, so two NaN coordinates count as equal while 0.0 and
            // -0.0 do not. Double.hashCode distinguishes these values in the same way, so equals
            // and hashCode stay consistent.
            if (lat.compareTo(other.lat) != 0) return false
            if (lon.compareTo(other.lon) != 0) return false

            return true
        }
    }

    /**
     * Data class whose hand-written toString, hashCode and equals take the place of the generated
     * ones.
     */
    @Parcelize
    data class VideoInfo(
            val url: String?,
            val thumbnailUrl: String?,
            val title: String?,
            val videoHosting: String?,
            val linkToPlay: String?
    ) : Parcelable {
        override fun toString(): String {
            return "VideoInfo(" +
                    "url=$url, " +
                    "thumbnailUrl=$thumbnailUrl, " +
                    "title=$title, " +
                    "videoHosting=$videoHosting, " +
                    "linkToPlay=$linkToPlay" +
                    ")"
        }

        /**
         * hashCode on a nullable String resolves to the Any? extension, which returns 0 for null,
         * so null fields do not throw here.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + thumbnailUrl.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + videoHosting.hashCode()
            result = 31 * result + linkToPlay.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoInfo) return false

            if (url != other.url) return false
            if (thumbnailUrl != other.thumbnailUrl) return false
            if (title != other.title) return false
            if (videoHosting != other.videoHosting) return false
            if (linkToPlay != other.linkToPlay) return false

            return true
        }
    }

    /**
     * One selectable answer offered by a bot, pairing an id with its displayed value.
     */
    @Parcelize
    data class AnswerVariant(
        val id: String,
        val value: String
    ) : Parcelable {
        override fun toString(): String {
            return "AnswerVariant(" +
                    "id=$id, " +
                    "value=$value" +
                    ")"
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + value.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnswerVariant) return false

            if (id != other.id) return false
            if (value != other.value) return false

            return true
        }
    }

    /**
     * Bot input settings attached to a message; Message.hasParameters reports whether any of them
     * are meaningful.
     */
    @Parcelize
    data class BotParameters(
        val options: List<AnswerVariant>? = null,
        val placeholder: String? = null,
        val workflow: String? = null,
        val externalId: String? = null,
        val fieldType: FieldType = FieldType.NONE,
        val path: List<String>? = null
    ) : Parcelable {

        /**
         * All four conditions must hold, and the non-short-circuit and evaluates every one.
         * externalId and path are not checked, so parameters with only a path set still count as
         * empty and make hasParameters return false.
         */
        fun isEmpty(): Boolean {
            return options.isNullOrEmpty().and(placeholder.isNullOrBlank()).and(fieldType == FieldType.NONE)
                .and(workflow.isNullOrBlank())
        }

        enum class FieldType {
            NONE,
            BLOCK_INPUT,
            STRING,
            INT,
            FLOAT,
            DATE,
            BOOLEAN,
            COLLECTION;

            companion object {

                /**
                 * Case-insensitive match on the constant name, so "string" gives STRING. A null
                 * name matches no constant and gives NONE.
                 */
                fun fromName(name: String?): FieldType {
                    return FieldType.values().firstOrNull { it.name.equals(name, true) } ?: NONE
                }

            }
        }
    }
}
