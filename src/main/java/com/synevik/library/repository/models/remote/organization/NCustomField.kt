/*
 * Maps a custom field's id, title and type from JSON, each defaulting to an empty string.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NCustomField(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: String = ""
)
