package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * A chat[o][u].unreadMessagesCount event: the chat's count of unread messages.
 */
data class SUnreadMessagesCount(
    @SerializedName("chat") val chat: Int = 0,
    @SerializedName("unreadMessagesCount") val unreadMessagesCount: Int = 0
)
