/*
 * Flattens a search response's entities into one list of content items, wrapping each mapped
 * category, section and article in its matching item type.
 */
package com.synevik.library.repository.models.mappers.search

import app.kb.models.ContentItem
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse

class KbSearchMapper {
    /**
     * Order is fixed: categories first, then sections, then articles, each group keeping the
     * response's order; two categories and one article give three items with the article last.
     */
    suspend fun map(kbSearchResponse: NKbSearchResponse): List<ContentItem> =
        kbSearchResponse.data.entities.let { neededEntities ->
            KbCategoriesListMapper().mapCategories(neededEntities.categories)
                .map { ContentItem.CategoryItem(it) } +
                    KbSectionsListMapper().map(neededEntities.sections).map { ContentItem.SectionItem(it) } +
                    KbArticlesListMapper().mapArticles(neededEntities.articles).map { ContentItem.ArticleItem(it) }
        }
}
