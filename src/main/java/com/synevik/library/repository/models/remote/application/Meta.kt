package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.socket.Event

/**
 * notify stays null when the payload has no "notify" field.
 */
class Meta {
    @SerializedName("notify")
    @Expose
    var notify: Event? = null
}
