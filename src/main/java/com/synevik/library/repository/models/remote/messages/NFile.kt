/*
 * Gson model of one file attached to a message; keys missing from the JSON keep the defaults given
 * here.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

data class NFile(
    @SerializedName("resource_type")
    val resourceType: String = "",
    @SerializedName(value = "extension", alternate = ["extensions"])
    val extension: String? = null,
    @SerializedName("cdn_name")
    val cdnName: String = "",
    @SerializedName("original_filename")
    val originalFilename: String = "",
    @SerializedName("size")
    val size: Long = 0L
) {
}
