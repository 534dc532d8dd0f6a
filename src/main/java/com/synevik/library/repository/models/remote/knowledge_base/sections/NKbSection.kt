/*
 * Holds one knowledge base section as Gson reads it from JSON: its metadata, a ratings summary and
 * its nested articles, each under the JSON key of the same name.
 */
package com.synevik.library.repository.models.remote.knowledge_base.sections

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.NKbRatingsCount
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

/**
 * Every parameter has a default, so keys missing from the JSON keep values such as 0, empty
 * strings or empty lists; the authors and articles lists may hold null elements.
 */
data class NKbSection(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("slug")
    val slug: String = "",
    @SerializedName("position")
    val position: Int = 0,
    @SerializedName("articlesCount")
    val articlesCount: Int = 0,
    @SerializedName("authors")
    val authors: List<Int?> = listOf(),
    @SerializedName("category")
    val category: Int = 0,
    @SerializedName("categorySlug")
    val categorySlug: String = "",
    @SerializedName("viewers")
    val viewers: Int = 0,
    @SerializedName("updatedAt")
    val updatedAt: String = "",
    @SerializedName("ratingsCount")
    val ratingsCount: NKbRatingsCount? = null,
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("articles")
    val articles: List<NKbArticle?> = listOf()
)
