/*
 * Maps a list of remote messages into a page and decides whether rating is allowed: true only when
 * some item's text is "request_rating" and none is "set_rating", whatever their order.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.MessagePage
import com.synevik.library.repository.models.remote.messages.NMessage

class NMessageListToMessageItemsListMapper {

    suspend fun mapMessages(messages: List<NMessage>): MessagePage {
        val mapper = NMessageToMessageItemMapper()
        val items = messages.map { mapper.toMessageItem(it) }
        val ratingEntry = items.indexOfFirst {
            it.text == "request_rating"
        }
        val ratingExit = items.indexOfFirst {
            it.text == "set_rating"
        }
        val canRate = ratingEntry >= 0 && ratingExit < 0

        return MessagePage(items, canRate)
    }
}
