/*
 * Groups search matches into categories, sections and articles, each list parsed by Gson into its
 * own model type. Every list defaults to empty, so an absent key yields an empty list rather than
 * null.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

data class NKbSearchEntities(
    @SerializedName("categories")
    val categories: List<NKbCategory> = emptyList(),
    @SerializedName("sections")
    val sections: List<NKbSection> = emptyList(),
    @SerializedName("articles")
    val articles: List<NKbArticle> = emptyList()
)
