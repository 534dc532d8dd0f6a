/*
 * Maps a list of remote chat records to ChatState objects, keeping input order and suspending on
 * each item.
 */
package com.synevik.library.repository.models.mappers.chat

import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import chat.ChatState
import drafts.DraftRepository

internal class NChatDataListToChatItemsListMapper(
    private val repository: DraftRepository
) {
    suspend fun mapToChatItems(list: List<NChatData>): List<ChatState> {
        // One mapper is created per call and reused for every item in the list.
        val mapper = NChatDataToChatInfoMapper(repository)
        return list
            .map { nItem ->
                mapper.mapToChatInfo(nItem)
            }
    }
}
