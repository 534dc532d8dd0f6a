/*
 * A knowledge-base category with its articles and sections; every field has a default, so missing
 * values come out empty, zero or null.
 */
package app.kb.models

data class Category(
    val categoryId: Int = 0,
    val title: String = "",
    val slug: String = "",
    val position: Int = 0,
    val description: String = "",
    val logo: String? = null,
    val metaDescription: String = "",
    val metaKeywords: Any? = null,
    val ogDescription: String = "",
    val ogImage: Any? = null,
    val ogTitle: String = "",
    val pageTitle: String = "",
    val createdAt: String = "",
    val articles: List<Article> = emptyList(),
    val sections: List<KbSection> = emptyList()
)
