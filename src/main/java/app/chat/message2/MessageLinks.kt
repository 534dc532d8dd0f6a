/*
 * Null-safe entry that passes text and role to MessageTypeResolver's video link parser.
 */
package app.chat.message2

import app.chat.message.MessageContent

fun parseVideoLinks(text: String?, role: String): List<MessageContent>? {
    if (text == null) return null

    return MessageTypeResolver.VideoLinkExtractor.parseVideoLinks(text, role)
}
