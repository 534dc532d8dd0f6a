package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

/**
 * Every parameter has a default, so keys missing from the JSON keep them.
 */
data class NKbCategory(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("slug") val slug: String = "",
    @SerializedName("position") val position: Int = 0,
    @SerializedName("description") val description: String = "",
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("metaDescription") val metaDescription: String = "",
    @SerializedName("metaKeywords") val metaKeywords: Any? = null,
    @SerializedName("ogDescription") val ogDescription: String = "",
    @SerializedName("ogImage") val ogImage: Any? = null,
    @SerializedName("ogTitle") val ogTitle: String = "",
    @SerializedName("pageTitle") val pageTitle: String = "",
    @SerializedName("createdAt") val createdAt: String = "",
    @SerializedName("articles") val articles: List<NKbArticle> = emptyList(),
    @SerializedName("sections") val sections: List<NKbSection> = emptyList()
)
