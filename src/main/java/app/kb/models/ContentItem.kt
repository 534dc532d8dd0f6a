package app.kb.models

/**
 * One row of the knowledge-base search results.
 */
sealed class ContentItem {
    class CategoryItem(val category: Category) : ContentItem()
    class SectionItem(val section: KbSection) : ContentItem()
    class ArticleItem(val article: Article) : ContentItem()
    object Empty : ContentItem()
}
