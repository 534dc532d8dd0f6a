/*
 * Adapts a remote file record to a message attachment by passing its fields, plus the message text
 * given at construction, to parseFile.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.Message
import com.synevik.library.repository.models.remote.messages.NFile

class NFileToMessageFileMapper(private val text: String?) : AbstractFileMapper() {

    suspend fun mapFile(file: NFile): Message.Attachment? {
        return parseFile(text, file.originalFilename, file.cdnName, file.resourceType, file.extension, file.size)
    }
}
