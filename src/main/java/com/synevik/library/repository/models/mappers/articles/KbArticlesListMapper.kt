/*
 * Maps remote articles to Article models in the same order, reusing one KbArticleMapper; an empty
 * list gives an empty list.
 */
package com.synevik.library.repository.models.mappers.articles

import app.kb.models.Article
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

internal class KbArticlesListMapper {

    suspend fun mapArticles(list: List<NKbArticle>): List<Article> {
        val mapper = KbArticleMapper()
        return list.map { mapper.mapArticle(it) }
    }

}
