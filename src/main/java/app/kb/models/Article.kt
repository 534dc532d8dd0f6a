package app.kb.models

/**
 * A knowledge-base article. rating is the customer's own rating from the local history, null when
 * the article was never rated on this device.
 */
data class Article(
    val articleId: Int = 0,
    val title: String = "",
    val slug: String = "",
    val position: Int = 0,
    val viewers: Int = 0,
    val secId: Int = -1,
    val category: Int = 0,
    val preview: String = "",
    val author: Int = 0,
    val content: String = "",
    val createdAt: String = "",
    val description: String = "",
    val metaDescription: String = "",
    val metaKeywords: String = "",
    val ogDescription: String = "",
    val ogImage: String = "",
    val ogTitle: String = "",
    val pageTitle: String = "",
    val previewKey: String = "",
    val seoVisible: Boolean = false,
    val status: String = "",
    val updatedAt: String = "",
    val ratingsCount: Ratings? = null
) {
    var rating: Int? = null

    val section: KbSection get() = KbSection(sectionId = secId, categoryId = category)
}
