/*
 * Converts remote content items into message content by dispatching each block-level item on its
 * BlockType. Paragraph blocks have their inline children rendered into one Markdown-style string,
 * with bold, italic, strike, code spans and links, before video links are extracted using the
 * stored role. mapItems drops items that map to null and flattens the rest in input order.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.BlockType
import app.chat.message.InlineType
import app.chat.message.Message
import app.chat.message.MessageContent
import app.chat.message2.MessageTypeResolver
import com.synevik.library.repository.models.remote.messages.NContentItem

class NContentItemToMessageContentMapper(private val role: String) {

    private fun mapItem(item: NContentItem): List<MessageContent>? {
        // NONE yields null, so mapItems drops the item. TEXT and CODE yield an empty list when
        // their field is missing, while IMAGE and KNOWLEDGE_BASE yield null.
        return when (BlockType.fromValue(item.type)) {
            BlockType.NONE -> null
            BlockType.TEXT -> {
                item.text?.let { listOf(MessageContent.TextContent(it)) } ?: emptyList()
            }
            BlockType.BLOCK -> mapBlockChildren(item)
            BlockType.CODE -> item.code?.let { listOf(MessageContent.CodeContent(it)) } ?: emptyList()
            BlockType.IMAGE -> item.src?.let { listOf(MessageContent.MediaContent(it)) }
            // Blockquote children are mapped recursively and wrapped in a single group, skipping
            // nested items that map to null.
            BlockType.BLOCKQUOTE -> item.children?.mapNotNull { mapItem(it) }?.flatten()?.let {
                listOf(MessageContent.GroupContent(it))
            }
            BlockType.KNOWLEDGE_BASE -> item.id?.toInt()?.let {
                listOf(
                    MessageContent.ArticleContent(Message.Article(it))
                )
            }
        }
    }

    private fun mapBlockChildren(item: NContentItem): List<MessageContent>? {
        val block = item.children?.map {
            when (InlineType.fromValue(it.type)) {
                InlineType.TEXT -> (it.text ?: "").applyInlineFormatting(it.format)
                InlineType.CODE -> it.code wrapCode it.inline
                InlineType.LINK -> it.href formatLink it.children
            }
        }?.joinToString("") ?: return null
        return MessageTypeResolver.parseVideoLinks(block, role)
    }

    private infix fun String?.wrapCode(isInline: Boolean?): String? {
        return if (this == null) null else if (isInline == true) {
            "`$this`"
        } else {
            "```$this```"
        }
    }

    private infix fun String?.formatLink(children: List<NContentItem>?): String {
        return if (this == null) "" else {
            // The link text comes from the first child's text and falls back to the URL itself,
            // while a null URL yields an empty string.
            val text = children?.firstOrNull()?.text ?: this
            "[$text]($this)"
        }
    }

    /**
     * Leading and trailing whitespace stays outside the markers. For example, " hi " with format
     * "bi" trims to "hi", becomes "**hi**", then "***hi***", and is restored as " ***hi*** ".
     * Format letters other than b, i and s are ignored.
     */
    private fun String.applyInlineFormatting(formatting: String?): String {
        return if (formatting == null || formatting.isBlank()) {
            this
        } else {
            var start = "" // whitespaces prepended
            var end = ""   // whitespaces appended
            val first = indexOfFirst { !it.isWhitespace() }
            val last = indexOfLast { !it.isWhitespace() }

            if (first != -1) {
                start = substring(0, first)
                end = substring(last + 1)
            }

            StringBuilder(trim()).apply {
                formatting.forEach {
                    when (it) {
                        'b' -> {
                            insert(0, "**")
                            append("**")
                        }

                        'i' -> {
                            insert(0, "*")
                            append("*")
                        }

                        's' -> {
                            insert(0, "~~")
                            append("~~")
                        }
                    }
                }

                // restore whitespaces
                insert(0, start)
                append(end)
            }.toString()
        }
    }

    suspend fun mapItems(items: List<NContentItem>): List<MessageContent> {
        return items.mapNotNull { mapItem(it) }.flatten()
    }
}
