/*
 * Converts one remote category into the app's Category model, copying scalar and SEO fields
 * unchanged. Its nested articles and sections are mapped through their own list mappers.
 */
package com.synevik.library.repository.models.mappers.categories

import app.kb.models.Category
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory

internal class KbCategoryMapper {

    suspend fun mapCategory(category: NKbCategory): Category {
        // Each call creates new list mappers. Articles keep their order through
        // KbArticlesListMapper, and sections are passed to KbSectionsListMapper.map, so mapping a
        // category also maps everything nested under it.
        return Category(
            categoryId = category.id,
            title = category.title,
            slug = category.slug,
            position = category.position,
            description = category.description,
            logo = category.logo,
            metaDescription = category.metaDescription,
            metaKeywords = category.metaKeywords,
            ogDescription = category.ogDescription,
            ogImage = category.ogImage,
            ogTitle = category.ogTitle,
            pageTitle = category.pageTitle,
            createdAt = category.createdAt,
            articles = KbArticlesListMapper().mapArticles(category.articles),
            sections = KbSectionsListMapper().map(category.sections)
        )
    }

}
