/*
 * Gson model whose only field, notify, stays null when the key is absent.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Meta {
    @SerializedName("notify")
    @Expose
    var notify: Notify? = null
}
