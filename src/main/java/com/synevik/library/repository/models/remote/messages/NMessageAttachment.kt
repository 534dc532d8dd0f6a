/*
 * Gson model of an attachment with an id, a preview and a title, each defaulted when absent.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

data class NMessageAttachment(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("preview")
    val preview: String = "",
    @SerializedName("title")
    val title: String = ""
)
