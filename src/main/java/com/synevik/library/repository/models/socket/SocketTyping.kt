package com.synevik.library.repository.models.socket

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer

/**
 * A typingInsight event; user is null when the payload has no "user" key.
 */
class SocketTyping(
    @SerializedName("user")
    val user: NCustomer? = null
)
