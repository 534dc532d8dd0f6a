/*
 * Splits a message into typed content pieces with regex rules. The chaining addRule and
 * setDefaultType calls must come before parse.
 */
package app.text

import app.chat.message.Message
import app.chat.message.MessageContent
import app.chat.message.MessageViewType
import java.util.regex.Pattern

class MessageParser {
    private val rules: MutableList<TypeRule> = mutableListOf()
    private var defaultType: MessageViewType = MessageViewType.NONE

    inner class TypeRule(val pattern: Pattern, val type: MessageViewType)

    fun addRule(pattern: Pattern, type: MessageViewType) = apply { rules.add(TypeRule(pattern, type)) }

    fun setDefaultType(type: MessageViewType) = apply { defaultType = type }

    // Splits the text at every match boundary and turns each piece into content of its type
    fun parse(text: String): List<MessageContent> {
        val matchRanges = mutableMapOf<IntRange, MessageViewType>()
        val indices = sortedSetOf(0)
        // A later rule overwrites an earlier one for an identical range; the sorted set drops
        // repeated boundaries.
        rules.forEach {
            val matcher = it.pattern.matcher(text)
            while (matcher.find()) {
                val matchStart = matcher.start()
                val matchEnd = matcher.end()
                indices.add(matchStart)
                indices.add(matchEnd)
                matchRanges[matchStart..matchEnd] = it.type
            }
        }
        if (indices.last() != text.length) {
            indices.add(text.length)
        }
        return indices.zipWithNext().map { pair ->
            val range = pair.first until pair.second
            val type = matchRanges[pair.first..pair.second] ?: defaultType
            // The first true flag wins; file, article and location items ignore the text, and
            // types with none of these flags are dropped.
            when {
                type.isFile -> MessageContent.FileContent(Message.Attachment())
                type.isKnowledgeBase -> MessageContent.ArticleContent(Message.Article())
                type.isKnowledgeBaseItem -> MessageContent.LocationContent(Message.Location())
                type.isVideo -> MessageContent.LinkContent(text.substring(range).trimIndent())
                type.isImage -> MessageContent.MediaContent(text.substring(range).trimIndent())
                type.isText -> MessageContent.TextContent(text.substring(range).trimIndent())
                else -> null
            }
        }.filterNotNull()
    }
}
