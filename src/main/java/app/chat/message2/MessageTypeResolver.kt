/*
 * Chooses the MessageViewType for a message and also builds video, image and text parts. Builder
 * holds the sender role and the force-plain and system flags. build computes URL flags from the
 * message string and hands the builder to the private constructor, which copies the flags into
 * fields that resolveType checks in a fixed order. VideoLinkExtractor registers site patterns with
 * MessageParser and returns what it parses.
 */
package app.chat.message2

import app.chat.message.MessageContent
import app.chat.message.MessageViewType
import app.log.Logger
import app.settings.ConfigLoader
import app.text.MessageParser
import com.gapps.library.utils.isVideoUrl

class MessageTypeResolver private constructor(
    characterSequence: String,
    private val isInternal: Boolean,
    private val hasUrl: Boolean,
    private val isTech: Boolean,
    private val isMarkdown: Boolean,
    private val isHtml: Boolean,
    private val isPlain: Boolean,
    private val isSystem: Boolean,
    private val isAttachment: Boolean,
    private val isAgentOnly: Boolean,
    private val isVideoUrl: Boolean
) {

    private val text: String = characterSequence

    /**
     * Arguments bind by position, not by name. text gets the sender role, isInternal gets
     * isImageUrl, hasUrl gets isAgentOnly, isTech gets isClientOnly, isMarkdown gets isVideoUrl,
     * and isHtml gets isSystemMessage. isPlain gets hasVideoLink, isSystem gets the builder's
     * isTech, isAttachment gets isHidden, isAgentOnly gets isSvgUrl, and isVideoUrl gets
     * hasChatEvent.
     */
    private constructor(builder: Builder) : this(
        builder.getSenderRole(),
        builder.isImageUrl(),
        builder.isAgentOnly(),
        builder.isClientOnly(),
        builder.isVideoUrl(),
        builder.isSystemMessage(),
        builder.hasVideoLink(),
        builder.isTech(),
        builder.isHidden(),
        builder.isSvgUrl(),
        builder.hasChatEvent()
    )


    fun resolveType(text: String?): MessageViewType {
        // In terms of builder values: a "tech" sender or a chat event string gives SYSTEM, and an
        // image or SVG URL ends in imageForRole. Otherwise a video URL gives videoForRole, a
        // system message gives knowledgeBaseForRole, and anything else gives textForRole. A "tech"
        // sender with a .png URL still gets SYSTEM, because that check comes first.
        val messageType = when {
            isSystem -> MessageViewType.SYSTEM
            isVideoUrl -> MessageViewType.SYSTEM
            isTech && (hasUrl && isAttachment || !hasUrl) -> MessageViewType.fileForRole(this.text)
            !isInternal && !isAgentOnly && (!isTech || !hasUrl || isAttachment) -> when {
                isMarkdown -> MessageViewType.videoForRole(this.text)
                isHtml -> MessageViewType.knowledgeBaseForRole(this.text)
                isPlain -> MessageViewType.locationForRole(this.text)
                else -> MessageViewType.textForRole(this.text)
            }
            else -> MessageViewType.imageForRole(this.text)
        }

        if (ConfigLoader.isMessageTypeLogEnabled())
            Logger.debug("MESSAGE_TYPE", buildString {
                append(messageType.name)
                append(", ")
                // text here is the parameter holding the builder's url, not the field holding the
                // role, so the log shows the first line of the message string.
                append(text?.substringBefore("\n"))
            })

        return messageType
    }


    class Builder(private val url: String?) {

        /**
         * Used with matches, so the whole string must be an http or https URL ending in an image
         * extension, optionally followed by non-separator characters and a closing parenthesis; an
         * image URL inside longer text does not match.
         */
        private val imageRegex = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()

        /**
         * Also accepts an optional markdown image prefix and a missing scheme, so a string of the
         * form ![alt](path.svg) matches as a whole.
         */
        private val svgRegex = "(?:\\!\\[[\\w ]*\\][\\(]?)?((?:http[s]?:\\/\\/)?[^\\\\\\n\\s]+\\.(?:svg))[\\)]?".toRegex()

        private var isTech = false

        private var senderRole : String = "customer"

        private var hasChatEvent = false

        private var isImageUrl = false

        private var isHidden = false

        private var isSvgUrl = false

        private var isAgentOnly = false

        private var isVideoUrl = false

        private var isSystemMessage = false

        private var hasVideoLink = false

        private var isClientOnly = false

        private var forcePlain = false


        /**
         * A null role clears isTech but keeps the earlier role. For example, setSenderRole("tech")
         * followed by setSenderRole(null) keeps "tech" as the role but no longer treats the sender
         * as tech.
         */
        fun setSenderRole(role: String?): Builder {
            isTech = role == "tech"
            if (role != null) {
                senderRole = role
            }
            return this
        }

        fun setForcePlain(o: Boolean): Builder {
            forcePlain = o
            return this
        }

        fun setSystemMessage(l: Boolean): Builder {
            isSystemMessage = l
            return this
        }

        fun build(): MessageViewType {
            return buildType()
        }

        private fun buildType(): MessageViewType {
            // Skips every URL check and returns the text type for the role, even for "tech"
            // senders.
            if (forcePlain) return MessageViewType.textForRole(senderRole)
            isImageUrl = url != null && url.matches(imageRegex)
            isSvgUrl = url != null && url.matches(svgRegex)
            isVideoUrl = url.isVideoUrl()
            // True only when the whole url equals an event constant name, ignoring case, such as
            // "set_rating"; a null url gives NONE.
            hasChatEvent = ChatEventType.fromString(url) != ChatEventType.NONE


            return MessageTypeResolver(this).resolveType(url)

        }

        fun getSenderRole(): String {
            return senderRole
        }

        fun isTech(): Boolean {
            return isTech
        }

        fun hasChatEvent(): Boolean {
            return hasChatEvent
        }

        fun isImageUrl(): Boolean {
            return isImageUrl
        }

        fun isHidden(): Boolean {
            return isHidden
        }

        fun isSvgUrl(): Boolean {
            return isSvgUrl
        }

        fun isAgentOnly(): Boolean {
            return isAgentOnly
        }

        fun isVideoUrl(): Boolean {
            return isVideoUrl
        }

        fun isSystemMessage(): Boolean {
            return isSystemMessage
        }

        fun hasVideoLink(): Boolean {
            return hasVideoLink
        }

        fun isClientOnly(): Boolean {
            return isClientOnly
        }

        companion object ImageUrlExtractor {

            /**
             * Unlike the builder's check, this uses find, so it returns the first image URL
             * anywhere in the input. Group 1 ends at the extension, so a trailing query or
             * parenthesis is left out.
             */
            fun extractImageUrl(input: String?): String? {
                if (input == null) return null

                val imageUrlRegex = ("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")
                    .toRegex()

                return imageUrlRegex.find(input)?.groups?.get(1)?.value
            }
        }
    }

    companion object VideoLinkExtractor {

        fun parseVideoLinks(text: String?, role: String): List<MessageContent>? {
            if (text == null) return null
            // Site pattern matches get the video type, the image pattern gets the image type, and
            // the default is text, all for the given role.
            val videoType = MessageViewType.videoForRole(role)
            val imagesType = MessageViewType.imageForRole(role)
            val typeText = MessageViewType.textForRole(role)
            return try {
                MessageParser()
                    .addRule("(?:http[s]?:\\/\\/)?(?:www)?\\.?coub\\.com\\/(?:embed|view|api)\\/([_a-zA-Z0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?://)?(?:www\\.)?(?:(?:dailymotion\\.com(?:/embed)?/video)|dai\\.ly)/([a-zA-Z0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?://)?(?:www.|web.|m.)?(?:facebook|fb)?.com/(?:(?:video.php|watch?/)?\\?v=|.+/videos(?:/.+)?/)(\\d+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)?(?:www.)?hulu\\.(?:(?:com\\/\\S*(?:w(?:atch)?|eid)(?:\\/|=)?)|(?:tv\\/))?([a-zA-Z0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?://)(?:w{3})?(?:player\\.)?rutube\\.ru/video/(?:embed/)?([A-Za-z0-9]+)[^,\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)?(?:www|embed)?\\.?ted\\.com\\/talks\\/([_a-zA-Z0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)?(?:www\\.)?ustream.(?:com|tv)\\/(?:recorded|embed|channel)\\/?(?:([0-9]+)|(\\S+))[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?://)(?:w{3})?(?:player\\.)?vimeo\\.com/(?:[a-z]*/)*([0-9]{6,11})[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?://)?(?:.+)?vzaar.com/?(?:videos/)?([0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)?(?:.+)?(?:wistia\\.(?:com|net)|wi\\.st)\\/(?:medias|embed|series)\\/(?:iframe\\/?)?(?:\\S+\\?\\S*wvideoid=)?([a-zA-Z0-9]+)[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)(?:www.)?(?:m.)?music.youtu(?:be|.be)?(?:\\.com)?(?:(?:\\w*.?:\\/\\/)?\\w*.?\\w*-?.?\\w*\\/(?:embed|e|v|watch|.*\\/)?\\??(?:feature=\\w*\\.?\\w*)?&?(?:v=)?\\/?)([\\w\\d_-]{11})[^,;\\s]*".toPattern(), videoType)
                    .addRule("(?:http[s]?:\\/\\/)(?:www.)?(?:m.)?youtu(?:be|.be)?(?:\\.com)?(?:(?:\\w*.?:\\/\\/)?\\w*.?\\w*-?.?\\w*\\/(?:embed|e|v|watch|.*\\/)?\\??(?:feature=\\w*\\.?\\w*)?&?(?:v=)?\\/?)([\\w\\d_-]{11})[^,;\\s]*".toPattern(), videoType) // Youtube
                    // Images
                    .addRule("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toPattern(), imagesType)
                    .setDefaultType(typeText)
                    .parse(text)
            } catch (e: Exception) {
                // Any exception, including a pattern that fails to compile in toPattern inside the
                // try, is printed and returns null, the same result as null input.
                e.printStackTrace()
                null
            }
        }
    }
}
