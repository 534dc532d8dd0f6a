package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * A navCounters[o][u].changed event.
 */
data class SUnreadChatsCount(
    @SerializedName("unreadChatsCount") val unreadChatsCount: Int = 0
)
