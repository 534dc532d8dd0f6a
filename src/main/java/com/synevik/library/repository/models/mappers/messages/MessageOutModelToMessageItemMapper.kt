/*
 * Turns an outgoing chat message model into the app's Message used for display, filling fields in
 * a set order. The text parts from appendText feed the view-type resolver. The resolved view type
 * then drives the label and the knowledge-base case, and the single optional file is appended as a
 * content part.
 */
package com.synevik.library.repository.models.mappers.messages

import com.gapps.library.utils.isVideoUrl
import app.extensions.DateHelper
import app.chat.message.Message
import app.chat.message.MessageContent
import chat.message.Message as MessageOutModel
import app.chat.message2.MessageTypeResolver

class MessageOutModelToMessageItemMapper : AbstractMessageMapper() {

  suspend fun map(outModel: MessageOutModel): Message = parse(outModel)

  private suspend fun parse(outModel: MessageOutModel): Message {
    val message = Message()
    message.id = outModel.clientId
    message.serverId = outModel.ordinal ?: -1
    message.timeMilliseconds = outModel.timestamp
    message.agentId = outModel.index
    message.subject = outModel.subject
    message.authorRole = Message.AuthorRole.fromRole(outModel.from)
    message.isPrivate = outModel.type == "private"
    // The first non-null of markdown, plain, HTML and email text is used, else an empty string.
    message.text = outModel.markdownText ?: outModel.text ?: outModel.htmlText ?: outModel.emailText ?: ""
    message.messageParts.addAll(appendText(message, message.text ?: "", outModel.from))
    val resolver = MessageTypeResolver.Builder(outModel.text?.trimIndent()).apply {
      setSenderRole(outModel.from)
      // Must run after appendText: more than one parsed part forces plain rendering.
      setForcePlain(message.messageParts.size > 1)
      setSystemMessage(outModel.knowledgeBase != null)
    }.build()
    message.viewType = resolver
    val mapper = OutFileToMessageFileMapper(message.text)
    // files is null when the model has no file; a file that the file mapper maps to null leaves an
    // empty list.
    message.files = outModel.file?.let { listOf(it) }?.mapNotNull { mapper.map(it) }
    message.files?.let { files -> message.messageParts.addAll(mapFiles(files)) }
    message.authorRole = Message.AuthorRole.fromRole(outModel.from)
    message.tech = null
    message.isVideo = outModel.text.isVideoUrl()
    message.timeFormatted = DateHelper.formatTime(message.timeMilliseconds)
    message.isEdited = false
    message.isRead = false
    message.isEmail = outModel.isEmail
    message.isUpload = true
    // Only private messages whose view type is not an image get the PRIVATE label. Every other
    // flag keeps its default, so other messages get null.
    message.broadcast = parseMessageLabel(isPrivate = message.isPrivate && !message.viewType.isImage)

    if (message.viewType.isKnowledgeBase) {
      // Knowledge-base messages show only one article part, dropping the text and file parts added
      // above; a missing id becomes 0.
      message.messageParts.clear()
      message.messageParts.add(
          MessageContent.ArticleContent(
              Message.Article(
                  id = outModel.knowledgeBase?.id ?: 0,
                  title = outModel.knowledgeBase?.title,
                  url = outModel.knowledgeBase?.preview
              )
          )
      )
    }

    return message
  }
}
