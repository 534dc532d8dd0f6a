/*
 * Wraps a knowledge base article read from the JSON "data" field.
 */
package com.synevik.library.repository.models.remote.knowledge_base.article

import com.google.gson.annotations.SerializedName

data class NKbArticleResponse(
    @SerializedName("data") val data: NKbArticle = NKbArticle()
)
