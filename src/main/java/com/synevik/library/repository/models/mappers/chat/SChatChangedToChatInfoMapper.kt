/*
 * Builds a partial ChatState from a socket chat-change event, taking its id, status and
 * last-message time.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.socket.new_api.SChatChanged
import chat.ChatState

internal class SChatChangedToChatInfoMapper {
    /**
     * isEnded is true only when status is 5, and a null agent yields an empty agent set.
     */
    suspend fun mapToChatInfo(data: SChatChanged): ChatState =
        ChatState(
            chatId = data.id,
            timestamp = data.lastMessageAt.milliseconds,
            status = data.status,
            isEnded = data.status == 5,
            communicatedAgents = data.agent?.let { mutableSetOf(it.toInt()) } ?: mutableSetOf()
        )
}
