/*
 * Search body pairing the matched entities with a result count read from JSON, not derived from
 * the lists.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.google.gson.annotations.SerializedName

data class NKbSearchData(
    @SerializedName("entities")
    val entities: NKbSearchEntities = NKbSearchEntities(),
    @SerializedName("resultsCount")
    val resultsCount: Int = 0
)
