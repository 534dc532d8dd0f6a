/*
 * Adapts an outgoing file description into an Attachment by handing its fields and the message
 * text to parseFile, and returns null whenever parseFile does.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.Message
import chat.message.Message as OutMessage

internal class OutFileToMessageFileMapper(
    private val text: String?
) : AbstractFileMapper() {

    suspend infix fun map(
        file: OutMessage.FileInfo
    ): Message.Attachment? {
        return parseFile(
            text,
            file.originalFilename,
            file.cdnName,
            file.resourceType,
            file.extension,
            file.size,
            file.metadata
        )
    }
}
