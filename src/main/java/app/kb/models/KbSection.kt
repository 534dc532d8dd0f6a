/*
 * A knowledge-base section; Article.section builds one holding only sectionId and categoryId,
 * leaving the rest at defaults.
 */
package app.kb.models

data class KbSection(
    val sectionId: Int = 0,
    val title: String = "",
    val slug: String = "",
    val position: Int = 0,
    val articlesCount: Int = 0,
    val authors: List<Int?> = emptyList(),
    val categoryId: Int = 0,
    val categorySlug: String = "",
    val viewers: Int = 0,
    val updatedAt: String = "",
    val ratings: Ratings? = null,
    val createdAt: String = "",
    val articles: List<Article> = emptyList()
)
