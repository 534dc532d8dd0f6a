/*
 * Flattens a Category into an ordered list of ListOptions rows for display. It emits a header row,
 * then each section in turn with its section row, its articles and, when needed, a "show all" row.
 * The category's own articles come last.
 */
package com.synevik.library.repository.models.mappers.categories

import app.kb.models.Article
import app.kb.models.Category
import app.kb.models.ListOptions

@Suppress("NestedBlockDepth")
internal class CategoryDetailBlockMapper {

    suspend fun mapCategoryBlocks(category: Category): List<ListOptions> {
        // kind: 0 = category header, 1 = section, 2 = article, 3 = "show all" row
        val blocks = mutableListOf(
            ListOptions(
                kind = 0,
                title = category.title,
                slug = category.description,
            )
        )

        for (section in category.sections) {
            // count holds the section's sectionId, not a number of articles. It is copied into
            // pageSize on the hidden-article and "show all" rows so that those rows carry their
            // section's id.
            val count = section.sectionId

            blocks.add(
                ListOptions(
                    kind = 1,
                    title = section.title,
                    slug = section.slug,
                    count = count
                )
            )

            // Only the first three articles of a section are shown; the rest start hidden
            val visible: List<Article> = section.articles.take(3)
            // For example, 5 articles give visible indices 0..2 and hidden indices 3..4. Three or
            // fewer articles leave hidden empty, which keeps subList from being called with a
            // start past the end.
            val hidden: List<Article> =
                if (section.articles.size - 3 > 0) section.articles.subList(3, section.articles.size) else emptyList()

            // pinned marks the last visible article only when nothing is hidden. With 2 articles
            // the second is pinned; with 5 articles none of the visible ones is.
            visible.forEachIndexed { i, article ->
                blocks.add(
                    ListOptions(
                        kind = 2,
                        title = article.title,
                        slug = article.description,
                        offset = article.articleId,
                        pinned = i == visible.lastIndex && hidden.isEmpty()
                    )
                )
            }

            // Hidden rows come right after the visible ones and before the "show all" row.
            hidden.forEach { article ->
                blocks.add(
                    ListOptions(
                        kind = 2,
                        title = article.title,
                        slug = article.description,
                        offset = article.articleId,
                        pageSize = count,
                        hidden = true
                    )
                )
            }

            // page holds how many articles are hidden, so 5 articles give page = 2.
            if (section.articles.size > 3) {
                blocks.add(
                    ListOptions(
                        kind = 3,
                        page = section.articles.size - 3,
                        pageSize = count
                    )
                )
            }
        }
        // On the category's own articles, draft marks the first and pinned marks the last. A
        // single article gets both flags, and no rows are added when the list is empty.
        for ((i, article) in category.articles.withIndex()) {
            blocks.add(
                ListOptions(
                    kind = 2,
                    title = article.title,
                    slug = article.description,
                    offset = article.articleId,
                    draft = i == 0,
                    pinned = i == category.articles.lastIndex,
                )
            )
        }
        return blocks
    }

    companion object

}
