/*
 * Converts one remote knowledge-base article into the app's Article model, copying most fields as
 * they are. A few fields get defaults or conversions when they are built.
 */
package com.synevik.library.repository.models.mappers.articles

import app.kb.models.Article
import app.kb.models.Ratings
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

internal class KbArticleMapper {

    suspend fun mapArticle(article: NKbArticle): Article {
        // A missing section becomes secId -1 and a missing previewKey becomes an empty string.
        // metaKeywords and ogImage are stored as their toString() text. ratingsCount is wrapped in
        // Ratings only when present; otherwise it stays null.
        return Article(
            articleId = article.id,
            title = article.title,
            slug = article.slug,
            position = article.position,
            viewers = article.viewers,
            secId = article.section ?: -1,
            category = article.category,
            preview = article.preview,
            author = article.author,
            content = article.content,
            createdAt = article.createdAt,
            description = article.description,
            metaDescription = article.metaDescription,
            metaKeywords = article.metaKeywords.toString(),
            ogDescription = article.ogDescription,
            ogImage = article.ogImage.toString(),
            ogTitle = article.ogTitle,
            pageTitle = article.pageTitle,
            previewKey = article.previewKey ?: "",
            seoVisible = article.seoVisible,
            status = article.status,
            updatedAt = article.updatedAt,
            ratingsCount = article.ratingsCount?.let { Ratings(it) }
        )
    }

}
