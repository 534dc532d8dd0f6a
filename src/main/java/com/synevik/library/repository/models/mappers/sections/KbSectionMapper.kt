/*
 * Builds a section model from a remote section, copying its fields across and mapping its nested
 * articles through the article list mapper.
 */
package com.synevik.library.repository.models.mappers.sections

import app.kb.models.KbSection
import app.kb.models.Ratings
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

class KbSectionMapper {

    suspend fun map(saction: NKbSection) =
        saction.let{
            // Ratings stay null when ratingsCount is null, and null entries in articles are
            // removed first, so only non-null articles reach the article mapper.
            KbSection(
                sectionId = it.id,
                title = it.title,
                slug = it.slug,
                position = it.position,
                articlesCount = it.articlesCount,
                authors = it.authors,
                categoryId = it.category,
                categorySlug = it.categorySlug,
                viewers = it.viewers,
                updatedAt = it.updatedAt,
                ratings = it.ratingsCount?.let { Ratings(it) },
                createdAt = it.createdAt,
                articles = KbArticlesListMapper().mapArticles(it.articles.filterNotNull())
            )
        }
}
