/*
 * Builds one ChatState from a remote chat record, loading that chat's saved draft from the
 * repository and converting the last message and customer with helper mappers. Missing time fields
 * fall back to other fields or to zero.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.mappers.user_model.NCustomerToHcUserModelMapper
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import chat.ChatState
import chat.ChatTag
import drafts.DraftRepository

internal class NChatDataToChatInfoMapper(
    private val repository: DraftRepository,
    private val messageItemMapper: NMessageToMessageItemMapper = NMessageToMessageItemMapper()
) {
    suspend fun mapToChatInfo(data: NChatData): ChatState {
        // The draft is loaded by chat id before the state is built; this is the suspending step,
        // so callers must run inside a coroutine.
        val draft = repository.loadDraftMessage(data.id)

        // timestamp prefers heardFrom, then lastMessageAt, then 0; for example, heardFrom null and
        // lastMessageAt 1000 gives 1000, while dateToSort tries dateToSort and then heardFrom.
        return ChatState(
            chatId = data.id,
            lastMessage = data.lastMessage?.let { messageItemMapper.toMessageItem(it) },
            timestamp = data.heardFrom?.milliseconds
                ?: data.lastMessageAt?.milliseconds
                ?: 0,
            status = data.status,
            agentId = data.agent,
            lastMessageDate = data.lastMessageAt?.milliseconds ?: 0,
            dateToSort = data.dateToSort?.milliseconds ?: data.heardFrom?.milliseconds ?: 0,
            isOnline = data.customer.online ?: false,
            createdAt = data.createdAt.milliseconds,
            rating = data.rating,
            lastCustomerSubject = data.lastCustomerSubject,
            notes = data.notes,
            closedAt = data.closedAt?.milliseconds,
            customer = NCustomerToHcUserModelMapper().map(data.customer),
            closedBy = data.closedBy,
            message = draft,
            unreadCount = data.unreadMessagesCount ?: 0,
            isEnded = data.status == 5,
            isBroadcastChat = data.isBroadcastChat,
            departmentId = data.department,
            applicationId = data.applicationId,
            chatTags = data.attributesDefault?.customerTagsData?.map { ChatTag(it) }
        )
            .apply {
                // Agents are added to the set that ChatState already holds; a null list adds
                // nothing.
                data.communicatedAgents?.let { communicatedAgents.addAll(it) }
            }
    }
}
