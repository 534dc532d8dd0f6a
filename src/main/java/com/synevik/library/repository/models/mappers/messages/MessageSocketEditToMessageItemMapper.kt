/*
 * Builds a chat Message marked for editing from a socket edit event. Its content parts come from
 * the structured content items when those are present, and otherwise from the first non-null text
 * variant. Any file attachments are mapped and appended after the content parts.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.Message
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit

class MessageSocketEditToMessageItemMapper : AbstractMessageMapper() {

    private suspend fun parseEdit(mapper: NContentItemToMessageContentMapper, edit: MessageSocketEdit): Message {
        val message = Message()

        message.serverId = edit.id
        message.isRead = edit.isRead
        message.isEdited = edit.isEdited
        message.isForEdit = true

        val content = edit.content
        if (content != null) {
            val parts = mapper.mapItems(content)
            message.messageParts.addAll(parts)
        } else {
            // The text fallback order is markdown, plain, HTML, then email text, with an empty
            // string used when all four are null.
            message.messageParts.addAll(appendText(message, edit.markdownText ?: edit.text ?: edit.htmlText ?: edit.emailText ?: "", edit.from))
        }
        val fileMapper = NFileToMessageFileMapper(message.text)
        val files = edit.files?.mapNotNull { fileMapper.mapFile(it) }
        message.files = files
        if (files != null) {
            message.messageParts.addAll(mapFiles(files))
        }
        return message
    }

    suspend fun map(edit: MessageSocketEdit): Message {
        // The content mapper gets an empty role, which it later passes on to video link parsing.
        return parseEdit(NContentItemToMessageContentMapper(""), edit)
    }
}
