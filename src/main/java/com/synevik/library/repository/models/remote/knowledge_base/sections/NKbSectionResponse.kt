/*
 * Wraps the list of knowledge base sections and a success flag from one reply.
 */
package com.synevik.library.repository.models.remote.knowledge_base.sections

import com.google.gson.annotations.SerializedName

data class NKbSectionResponse(
    @SerializedName("data")
    val data: List<NKbSection> = listOf(),
    @SerializedName("success")
    val success: Boolean = false
)
