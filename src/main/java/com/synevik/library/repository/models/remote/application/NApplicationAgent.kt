/*
 * Immutable Gson model of one agent, mapping snake_case JSON keys to id, avatar, role, full name,
 * locale and online, disabled and visibility flags. Avatar is the only nullable field and the only
 * one without a default value.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.SerializedName

data class NApplicationAgent(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("role")
    val role: String = "",
    @SerializedName("full_name")
    val fullName: String = "",
    @SerializedName("locale")
    val locale: String = "",
    @SerializedName("is_online")
    val isOnline: Boolean = false,
    @SerializedName("is_disabled")
    val isDisabled: Boolean = false,
    @SerializedName("is_visible")
    val isVisible: Boolean = false,
    @SerializedName("visible_in_chat")
    val isVisibleInChat: Boolean = false
)
