/*
 * Gson model of a meta object holding two notification sub-objects; each falls back to a fresh
 * default instance when its key is absent.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NMeta(
    @SerializedName("notify_team_online")
    val notifyTeamOnline: NNotifyTeamOnline = NNotifyTeamOnline(),

    @SerializedName("notify_chat_enabled")
    val notifyChatEnabled: NotifyChatEnabled = NotifyChatEnabled()
)
