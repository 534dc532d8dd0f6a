package com.synevik.library.repository.models.socket.new_api

/**
 * A message[o][u].deleted event: the deleted message's server id and chat.
 */
class MessagesSocketDeleted {
    val id: Int = 0
    val chat: Int = 0
}
