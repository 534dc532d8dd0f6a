/*
 * Wraps the informational text sent with a rating reply; an absent key leaves it empty.
 */
package com.synevik.library.repository.models.remote.knowledge_base.rating

import com.google.gson.annotations.SerializedName

data class NRatingMessage(
    @SerializedName("info")
    val info: String = ""
)
