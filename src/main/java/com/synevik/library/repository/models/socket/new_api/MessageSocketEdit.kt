package com.synevik.library.repository.models.socket.new_api

import com.synevik.library.repository.models.remote.messages.NMessage

/**
 * A message[o][u].changed event: the changed message, keyed by its server id and chat.
 */
class MessageSocketEdit : NMessage() {

    val isRead: Boolean
        get() = read

    val isEdited: Boolean
        get() = edited
}
