/*
 * Builds a partial ChatState from a single message and leaves all other chat fields at their
 * defaults.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.remote.messages.NMessage
import chat.ChatState

internal class NMessageToChatInfoMapper(
    private val messageItemMapper: NMessageToMessageItemMapper = NMessageToMessageItemMapper()
) {
    /**
     * chatId uses chat unless it is 0, and then falls back to broadcastChat; the message's agent,
     * if present, becomes the only entry in communicatedAgents.
     */
    suspend fun mapToChatInfo(message: NMessage): ChatState =
        ChatState(
            chatId = if (message.chat != 0) message.chat else message.broadcastChat,
            lastMessage = messageItemMapper.toMessageItem(message),
            timestamp = message.createdAt.milliseconds,
            communicatedAgents = message.agent?.let { mutableSetOf(it.toInt()) } ?: mutableSetOf()
        )
}
