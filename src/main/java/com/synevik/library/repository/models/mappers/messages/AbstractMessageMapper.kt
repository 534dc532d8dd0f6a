/*
 * Shared helpers that message mappers use to turn remote flags and fields into message labels, bot
 * input settings and content parts. parseMessageLabel and mapFieldType each reduce several inputs
 * to one chosen value. mapFiles and appendText produce the MessageContent parts that a mapper adds
 * to a message, and appendText also writes the text onto the message it is given.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.messages.NChatBotParameters
import app.chat.message.Message
import app.chat.message.Message.BotParameters.FieldType.BLOCK_INPUT
import app.chat.message.Message.BotParameters.FieldType.COLLECTION
import app.chat.message.Message.BotParameters.FieldType.NONE
import app.chat.message.Message.BotParameters.FieldType.STRING
import app.chat.message.Message.Broadcast.BroadcastType.MANUAL_CHAT
import app.chat.message.Message.Broadcast.BroadcastType.MANUAL_EMAIL
import app.chat.message.Message.Broadcast.BroadcastType.PRIVATE
import app.chat.message.Message.Broadcast.BroadcastType.PROACTIVE
import app.chat.message.Message.Broadcast.BroadcastType.SENT_BY_EMAIL_REPLY
import app.chat.message.Message.Broadcast.BroadcastType.TARGETED
import app.chat.message.Message.Broadcast.BroadcastType.UNSEEN_RESENT
import app.chat.message.MessageContent
import app.chat.message2.MessageTypeResolver

abstract class AbstractMessageMapper {

  fun parseMessageLabel(
      id: Int = -1,
      isPrivate: Boolean = false,
      isTypeOutbound: Boolean = false,
      isProactive: Boolean = false,
      isTargeted: Boolean = false,
      isManualChat: Boolean = false,
      isManualEmail: Boolean = false,
      isEmailReply: Boolean = false,
      isResent: Boolean = false
  ): Message.Broadcast? {
    // Private wins first; outbound messages then try proactive, targeted, manual chat and manual
    // email in that order. If that yields null, the resent flag and then the email-reply flag are
    // tried. For example, an outbound message with no outbound flag but isResent set gives
    // UNSEEN_RESENT.
    return when {
      isPrivate -> Message.Broadcast(id, PRIVATE)
      isTypeOutbound -> when {
        isProactive -> Message.Broadcast(id, PROACTIVE)
        isTargeted -> Message.Broadcast(id, TARGETED)
        isManualChat -> Message.Broadcast(id, MANUAL_CHAT)
        isManualEmail -> Message.Broadcast(id, MANUAL_EMAIL)
        else -> null
      }
      else -> null
    } ?: when {
      isResent -> Message.Broadcast(id, UNSEEN_RESENT)
      isEmailReply -> Message.Broadcast(id, SENT_BY_EMAIL_REPLY)
      else -> null
    }
  }

  private fun mapFieldType(type: String?, isCollection: Boolean, isBlock: Boolean): Message.BotParameters.FieldType {
    // A non-empty option list wins over the type string, so type "string" with options still gives
    // COLLECTION; an unknown type becomes BLOCK_INPUT only when a workflow is set.
    return when {
      isCollection -> COLLECTION
      else ->
        when (type) {
          "string" -> STRING
          "optionSelection" -> COLLECTION
          else -> when {
            isBlock -> BLOCK_INPUT
            else -> NONE
          }
        }
    }
  }

  fun mapFiles(files: List<Message.Attachment>): List<MessageContent> {
    // Images become media parts that carry the resolved link and local uri, and every other file
    // becomes a file part, in input order.
    val parts = files.map { file ->
      if (file.type == Message.Attachment.AttachmentType.IMAGE) {
        MessageContent.MediaContent(file.linkToFile, file.uri)
      } else {
        MessageContent.FileContent(file)
      }
    }

    return parts
  }

  fun appendText(currentMessage: Message, text: String, role: String): List<MessageContent> {
    currentMessage.text = text
    val messageContent = MessageTypeResolver.parseVideoLinks(text, role)

    // A null result from the video-link parser becomes an empty list.
    return messageContent ?: listOf()
  }

  fun mapBotParameters(
      parameters: NChatBotParameters?,
      token: String?
  ): Message.BotParameters? {
    if (parameters == null) {
      return null
    }

    val options = parameters.options?.map {
      Message.AnswerVariant(it.id, it.value)
    }

    return Message.BotParameters(
        options = options,
        placeholder = parameters.placeholder,
        workflow = parameters.workflow,
        externalId = token,
        fieldType = mapFieldType(
            type = parameters.fieldType,
            isCollection = parameters.options?.isNotEmpty() == true,
            isBlock = parameters.workflow?.isNotBlank() == true
        ),
        path = parameters.path
    )
  }
}
