package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.google.gson.annotations.SerializedName

internal data class NCategoryDetailsResponse(
    @SerializedName("data") val data: NKbCategory = NKbCategory()
)
