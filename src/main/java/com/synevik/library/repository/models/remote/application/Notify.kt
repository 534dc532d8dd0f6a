/*
 * Gson model for a notify payload with an event id, an integer validity limit and a signature;
 * each stays null when its key is absent.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notify {
    @SerializedName("event_id")
    @Expose
    var eventId: String? = null

    @SerializedName("valid_until")
    @Expose
    var validUntil: Int? = null

    @SerializedName("signature")
    @Expose
    var signature: String? = null
}
