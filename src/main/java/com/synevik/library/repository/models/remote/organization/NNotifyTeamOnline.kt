/*
 * Gson model pairing an event id and a signature with an integer valid_until; missing keys keep
 * empty or zero defaults.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NNotifyTeamOnline(
    @SerializedName("event_id")
    val eventId: String = "",

    @SerializedName("valid_until")
    val validUntil: Int = 0,

    @SerializedName("signature")
    val signature: String = ""
)
