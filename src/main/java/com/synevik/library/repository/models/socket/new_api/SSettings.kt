package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * An organization[o].chat_enabled.changed or .team_online.changed event; each carries its own flag.
 */
data class SSettings(
    @SerializedName("chatEnabled") val chatEnabled: Boolean = false,
    @SerializedName("teamOnline") val teamOnline: Boolean = false
)
