package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * A chat[o][u].changed event.
 */
data class SChatChanged(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("lastMessageAt") val lastMessageAt: TimeData = TimeData(),
    @SerializedName("status") val status: Int = 0,
    @SerializedName("agent") val agent: Int? = null
)
