/*
 * Outer search reply; a missing data key yields an empty NKbSearchData with zero results.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.google.gson.annotations.SerializedName

data class NKbSearchResponse(
    @SerializedName("data")
    val data: NKbSearchData = NKbSearchData()
)
