/*
 * Three load states an article view observes: loading, loaded article, failure.
 */
package app.article

import app.kb.models.Article

sealed class ArticleState {
    object Loading : ArticleState()
    class Success(val article: Article) : ArticleState()
    object Error : ArticleState()
}
