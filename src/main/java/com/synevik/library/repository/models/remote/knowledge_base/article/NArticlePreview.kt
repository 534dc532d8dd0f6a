/*
 * Pairs an article's preview text with its title, read from JSON keys of the same names.
 */
package com.synevik.library.repository.models.remote.knowledge_base.article

import com.google.gson.annotations.SerializedName

data class NArticlePreview(
    @SerializedName("preview") val preview: String,
    @SerializedName("title") val title: String
)
