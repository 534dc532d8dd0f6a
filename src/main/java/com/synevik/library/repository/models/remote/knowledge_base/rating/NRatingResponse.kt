/*
 * Top-level rating reply; data falls back to an empty record and message to null when the key is
 * absent.
 */
package com.synevik.library.repository.models.remote.knowledge_base.rating

import com.google.gson.annotations.SerializedName

data class NRatingResponse(
    @SerializedName("data")
    val data: NRatingData = NRatingData(),
    @SerializedName("message")
    val message: NRatingMessage? = null
)
