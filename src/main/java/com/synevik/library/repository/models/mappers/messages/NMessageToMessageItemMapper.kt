/*
 * Converts a remote NMessage into the app's chat Message model. parseMessage fills the fields
 * first. It then builds the message parts, from structured content or from the text, and resolves
 * the view type from those parts. Next it appends file attachments, tech info, the broadcast label
 * and bot parameters. The order matters: the view type depends on how many parts exist, and the
 * knowledge-base step runs last so it can replace every part. toMessageItem is the entry point and
 * binds the content mapper to the sender.
 */
package com.synevik.library.repository.models.mappers.messages

import com.gapps.library.utils.isVideoUrl
import com.synevik.library.repository.models.remote.messages.NMessage
import app.extensions.DateHelper
import app.chat.message.Message
import app.chat.message.MessageContent
import app.chat.message2.MessageTypeResolver

internal class NMessageToMessageItemMapper(

) : AbstractMessageMapper() {

    private suspend fun parseMessage(
        contentMapper: NContentItemToMessageContentMapper,
        message: NMessage
    ): Message {
        val messageItem = Message()

        // A missing cid becomes an empty id rather than null.
        messageItem.id = message.cid ?: ""
        messageItem.timeMilliseconds = message.createdAt.toMillis()
        messageItem.agentId = (message.agent)
        messageItem.isPrivate = (!message.accessibleByCustomers)
        messageItem.serverId = (message.id)
        messageItem.subject = (message.subject)

        // Tech messages use "tech" as the sender role
        val senderRole = if (message.isTechMessage()) "tech" else message.from

        // Display text is the first non-null of markdown, plain, HTML and email text, so it is
        // never null.
        messageItem.text = (message.markdownText ?: message.text ?: message.htmlText ?: message.emailText ?: "")

        // Text-only messages are split into parts by appendText using the sender role. Structured
        // content goes through the content mapper instead.
        if (message.content == null) {
            messageItem.messageParts.addAll(appendText(messageItem, messageItem.text ?: "", senderRole))
        } else {
            messageItem.messageParts.addAll(contentMapper.mapItems(message.content))
        }

        // The view type is resolved after the parts are filled because forcePlain depends on their
        // count; for example, two parts force a plain type. Only the text path checks for
        // knowledge-base messages, and the content path resolves from raw message.text rather than
        // the chosen display text.
        messageItem.viewType = if (message.content == null) {
            MessageTypeResolver.Builder(messageItem.text?.trimIndent()).apply {
                setSenderRole(senderRole)
                setForcePlain(messageItem.messageParts.size > 1)
                setSystemMessage(message.isKnowledgeBaseMessage())
            }.build()
        } else {
            MessageTypeResolver.Builder(message.text?.trimIndent()).apply {
                setSenderRole(senderRole)
                setForcePlain(messageItem.messageParts.size > 1)
            }.build()
        }

        val mapper = NFileToMessageFileMapper(messageItem.text)
        // Files the mapper returns null for are dropped, and a null files list leaves attachments
        // null.
        val attachments = message.files?.mapNotNull { mapper.mapFile(it) }

        messageItem.files = (attachments)

        // When there is no content, a non-empty file list replaces the text parts. Structured
        // content keeps its parts, and the files are appended after them.
        attachments?.let {
            if (message.content == null && it.isNotEmpty()) messageItem.messageParts.clear()
            messageItem.messageParts.addAll(mapFiles(it))
        }

        messageItem.authorRole = (Message.AuthorRole.fromRole(message.from))
        messageItem.tech = (message.techDataInfo?.let { NTechToMessageTechMapper().toMessageTech(it) })
        messageItem.isVideo = (message.text.isVideoUrl())

        messageItem.timeFormatted = (DateHelper.formatTime(messageItem.timeMilliseconds))
        messageItem.isEdited = (message.edited)
        messageItem.isRead = (message.read)
        messageItem.isEmail = (message.isEmailMessage())

        // A message without a broadcast passes -1 as its id, and the private flag counts only for
        // non-image view types.
        messageItem.broadcast = parseMessageLabel(
            message.broadcast?.id ?: -1,
            messageItem.isPrivate && !messageItem.viewType.isImage,
            message.isBroadcastMessage(),
            message.isTriggerMessage(),
            message.isTargetedAutoMessage(),
            message.isChatManualMessage(),
            message.isEmailManualMessage(),
            message.isEmailMessage(),
            message.isResentIfUnseen()
        )

        messageItem.parameters = (mapBotParameters(message.parameters, message.externalId))

        // Knowledge base messages show only the article preview
        if (messageItem.viewType.isKnowledgeBase) {
            messageItem.messageParts.clear()
            val preview = message.attachmentsData
            messageItem.messageParts.add(
                MessageContent.ArticleContent(
                    Message.Article(
                        preview?.id ?: 0,
                        preview?.title,
                        preview?.preview
                    )
                )
            )
        }
        return messageItem
    }

    suspend fun toMessageItem(
        message: NMessage
    ): Message {
        return parseMessage(
            NContentItemToMessageContentMapper(message.from),
            message
        )
    }
}
