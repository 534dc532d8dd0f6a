/*
 * Carries an event id, an integer validity limit and a signature, which Gson reads from snake_case
 * JSON keys.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NotifyChatEnabled(

    @SerializedName("event_id")
    val eventId: String = "",

    @SerializedName("valid_until")
    val validUntil: Int = 0,

    @SerializedName("signature")
    val signature: String = ""
)
