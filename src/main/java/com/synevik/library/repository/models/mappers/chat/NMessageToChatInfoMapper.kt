package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.remote.messages.NMessage
import chat.ChatState

class NMessageToChatInfoMapper(
    private val messageItemMapper: NMessageToMessageItemMapper = NMessageToMessageItemMapper()
) {
    /**
     * A chat value of 0 falls back to broadcastChat as the id. The agent id is converted with
     * toInt() into a one-element set.
     */
    suspend fun mapToChatInfo(message: NMessage): ChatState =
        ChatState(
            id = if (message.chat != 0) message.chat else message.broadcastChat,
            messageItem = messageItemMapper.toMessageItem(message),
            date = message.createdAt.milliseconds,
            communicatedAgents = message.agent?.let { mutableSetOf(it.toInt()) } ?: mutableSetOf()
        )
}
